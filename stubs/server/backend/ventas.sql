-- After-sale area (Ventas.java): what happens to a sale of tienda.sql once made. Rows point to their sale (Venta =
-- ventas.ID, the app's Cuenta) and carry their business (basedatos).

-- the lines of a cancelled sale (Liquidada 3), as they stood when it was cancelled
CREATE TABLE vta_cancelados (
    ID INT AUTO_INCREMENT PRIMARY KEY,
    basedatos VARCHAR(100),
    Venta INT,
    Producto INT,
    Cantidad DECIMAL(18, 4),
    Importe DECIMAL(18, 4),
    Descripcion VARCHAR(300),
    Usuario VARCHAR(100),
    Fecha TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

-- returns of part of a sale line (Renglon of ventas_detalles); the stock comes back
CREATE TABLE vta_devoluciones (
    ID INT AUTO_INCREMENT PRIMARY KEY,
    basedatos VARCHAR(100),
    Venta INT,
    Renglon INT,
    Producto INT,
    Cantidad DECIMAL(18, 4),
    Importe DECIMAL(18, 4),
    Usuario VARCHAR(100),
    Fecha TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

-- payments against a credit sale (Forma_Pago: the payment method's id, 11..99); Folio_Devolucion the return a payment
-- came from ('0' none); Estado '1' valid, '0' cancelled
CREATE TABLE vta_abonos (
    ID INT AUTO_INCREMENT PRIMARY KEY,
    basedatos VARCHAR(100),
    Venta INT,
    Importe DECIMAL(18, 4),
    Forma_Pago INT,
    Usuario VARCHAR(100),
    Referencia VARCHAR(200) DEFAULT '',
    Folio_Devolucion VARCHAR(50) DEFAULT '0',
    Estado VARCHAR(5) DEFAULT '1',
    Fecha TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

-- the invoices (CFDI) stamped for sales
CREATE TABLE vta_facturas (
    ID INT AUTO_INCREMENT PRIMARY KEY,
    basedatos VARCHAR(100),
    Venta INT,
    Serie VARCHAR(10),
    Folio INT,
    UUID VARCHAR(40),
    RFCReceptor VARCHAR(20),
    NombreReceptor VARCHAR(300),
    Total DECIMAL(18, 2),
    Usuario VARCHAR(100),
    Fecha TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

-- the invoicing stamps a business has left (the invoicing service spends one per invoice)
ALTER TABLE aj_empresas ADD COLUMN IF NOT EXISTS Timbres INT DEFAULT 0;

-- The store's tables (Tienda.java): cash-register sessions with their funds, withdrawals and expenses, sales with their
-- lines and payment methods. Products and stock are those of inventario.sql, clients those of catalogos.sql, quotes
-- those of cotizaciones.sql, the business's ticket data its company profile (aj_empresas of ajustes.sql).

-- "only main payment methods": hides transfer, cheques and others in the split-payment dialog
ALTER TABLE negocios ADD COLUMN IF NOT EXISTS OMP INT DEFAULT 0;

-- a user's cash-register sessions (cortes); the open one has no Cierre
CREATE TABLE cortes (
    ID INT AUTO_INCREMENT PRIMARY KEY,
    basedatos VARCHAR(100),
    Usuario VARCHAR(100),
    Caja VARCHAR(20) DEFAULT '0',
    Fondo DECIMAL(18, 4) DEFAULT 0,
    Inicio TIMESTAMP,
    Cierre TIMESTAMP,
    Declarado DECIMAL(18, 4)
);

-- cash added to an open register
CREATE TABLE fondos (
    ID INT AUTO_INCREMENT PRIMARY KEY,
    Corte INT,
    basedatos VARCHAR(100),
    Usuario VARCHAR(100),
    Importe DECIMAL(18, 4),
    Descripcion VARCHAR(500),
    Fecha TIMESTAMP
);

CREATE TABLE tipos_retiro (Retiro INT AUTO_INCREMENT PRIMARY KEY, basedatos VARCHAR(100), Descripcion VARCHAR(200));

-- cash withdrawn from an open register
CREATE TABLE retiros (
    ID INT AUTO_INCREMENT PRIMARY KEY,
    Corte INT,
    basedatos VARCHAR(100),
    Usuario VARCHAR(100),
    TipoRetiro INT,
    Importe DECIMAL(18, 4),
    Descripcion VARCHAR(500),
    Fecha TIMESTAMP
);

CREATE TABLE tipos_gasto (Gasto INT AUTO_INCREMENT PRIMARY KEY, basedatos VARCHAR(100), Descripcion VARCHAR(200));

-- expenses paid from an open register
CREATE TABLE gastos (
    ID INT AUTO_INCREMENT PRIMARY KEY,
    Corte INT,
    basedatos VARCHAR(100),
    Usuario VARCHAR(100),
    TipoGasto INT,
    Importe DECIMAL(18, 4),
    Descripcion VARCHAR(500),
    Fecha TIMESTAMP
);

-- sales (tickets): ID is the folio (the app's Cuenta). Forma_Pago 11 contado / 10 credito; Liquidada 1 paid, 0 credit not yet paid,
-- 3 cancelled; Saldo what a credit sale still owes; Efectivo what the customer handed over.
CREATE TABLE ventas (
    ID INT AUTO_INCREMENT PRIMARY KEY,
    basedatos VARCHAR(100),
    Corte INT,
    Usuario VARCHAR(100),
    Cliente INT DEFAULT 0,
    Fecha TIMESTAMP,
    Importe DECIMAL(18, 4),
    Efectivo DECIMAL(18, 4) DEFAULT 0,
    IVA DECIMAL(18, 4) DEFAULT 0,
    IEPS DECIMAL(18, 4) DEFAULT 0,
    Subtotal DECIMAL(18, 4) DEFAULT 0,
    Descuento DECIMAL(18, 4) DEFAULT 0,
    Forma_Pago VARCHAR(5) DEFAULT '11',
    Liquidada INT DEFAULT 1,
    Saldo DECIMAL(18, 4) DEFAULT 0,
    Caja VARCHAR(20) DEFAULT '0',
    Almacen INT DEFAULT 0,
    Observaciones VARCHAR(1000) DEFAULT '',
    Device VARCHAR(300),
    Version VARCHAR(50),
    Factura VARCHAR(5) DEFAULT '0',
    Factura_Folio VARCHAR(50) DEFAULT ''
);

-- sale lines: Precio is the unit price charged (after discounts), Descuento the discount per unit
CREATE TABLE ventas_detalles (
    ID INT AUTO_INCREMENT PRIMARY KEY,
    Venta INT,
    Renglon INT,
    Producto INT,
    Descripcion VARCHAR(300),
    Cantidad DECIMAL(18, 4),
    Precio DECIMAL(18, 4),
    Importe DECIMAL(18, 4),
    Descuento DECIMAL(18, 4) DEFAULT 0,
    IVA DECIMAL(10, 4) DEFAULT 0,
    IEPS DECIMAL(10, 4) DEFAULT 0
);

-- how a sale was paid: amount per payment method
CREATE TABLE ventas_metodos (
    ID INT AUTO_INCREMENT PRIMARY KEY,
    Venta INT,
    MetodoPago INT,
    Importe DECIMAL(18, 4)
);

-- the SAT payment methods (BaseDatos '-1', fixed ids) beside each business's own (aj_metodos_pago, ids from 100 on)
INSERT INTO aj_metodos_pago (ID, BaseDatos, Descripcion) VALUES (11, '-1', 'Efectivo'), (12, '-1', 'Transferencia electrónica'),
    (13, '-1', 'Cheque nominativo'), (14, '-1', 'Tarjeta de débito'), (15, '-1', 'Tarjeta de crédito'),
    (18, '-1', 'Vales de despensa'), (19, '-1', 'Monedero electrónico'), (20, '-1', 'Cuentas por cobrar'),
    (99, '-1', 'Por definir');
ALTER TABLE aj_metodos_pago ALTER COLUMN ID RESTART WITH 100;

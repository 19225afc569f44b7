-- Quotations area: quotation headers and lines, made in the quotation screens or from the store's cart (Tienda.java).
-- Products and clients are those of inventario.sql and catalogos.sql.

-- a quotation: Estado 1 active, 0 disabled; Orden is the place it is listed at
CREATE TABLE cot_cotizaciones (
    ID INT AUTO_INCREMENT PRIMARY KEY,
    BaseDatos VARCHAR(100),
    Cliente INT DEFAULT 0,
    Importe DECIMAL(18, 2),
    Usuario VARCHAR(100),
    Asunto VARCHAR(300),
    Fecha TIMESTAMP,
    Estado INT DEFAULT 1,
    Orden INT DEFAULT 0
);

-- its lines: Importe is the unit price
CREATE TABLE cot_detalles (
    ID INT AUTO_INCREMENT PRIMARY KEY,
    Cotizacion INT,
    BaseDatos VARCHAR(100),
    Producto INT,
    Cantidad DECIMAL(18, 4),
    Importe DECIMAL(18, 4),
    Descripcion VARCHAR(300),
    -- as the cart sent them: Importe is then the unit price after discount, Descuento the discount per unit,
    -- ValorDescuento the discount as typed and tipoDescuento 1 when it was an amount (else a percentage)
    IVA DECIMAL(10, 4) DEFAULT 0.16,
    IEPS DECIMAL(10, 4) DEFAULT 0,
    Descuento DECIMAL(18, 4) DEFAULT 0,
    ValorDescuento VARCHAR(50) DEFAULT '',
    tipoDescuento INT DEFAULT 0,
    ClaveUnidad VARCHAR(20) DEFAULT '',
    DescripcionUnidad VARCHAR(100) DEFAULT ''
);

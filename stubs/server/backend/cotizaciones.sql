-- Quotations area: quotation headers and lines, and the products and clients that the quotation screens read
-- (cot_productos, cot_clientes: this area's own, until the products and clients areas are joined with it).

CREATE TABLE cot_productos (
    ID INT AUTO_INCREMENT PRIMARY KEY,
    BaseDatos VARCHAR(100),
    Codigo VARCHAR(100),
    Descripcion VARCHAR(300),
    Precio DECIMAL(18, 4),
    IVA DECIMAL(9, 4) DEFAULT 0,
    IEPS DECIMAL(9, 4) DEFAULT 0,
    Estado INT DEFAULT 1
);

CREATE TABLE cot_clientes (
    ID INT AUTO_INCREMENT PRIMARY KEY,
    BaseDatos VARCHAR(100),
    Alias VARCHAR(200),
    Estado INT DEFAULT 1
);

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
    Descripcion VARCHAR(300)
);

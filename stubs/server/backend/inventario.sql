-- Products and inventory area (Inventario.java): products, stock per warehouse, inventory movements (goods entries and
-- transfers) with their lines.
-- Products point to the catalogue rows of catalogos.sql (brands, classifications, warehouses; suppliers are the
-- clientes rows with Proveedor 1). The sale tickets that the product history reads are
-- those of tienda.sql.

-- the internal units, the SAT unit keys and the default profit margin: one catalogue for every business
CREATE TABLE unidades (Campo VARCHAR(10) PRIMARY KEY, Descripcion VARCHAR(100));
CREATE TABLE sat_unidades (Clave VARCHAR(10) PRIMARY KEY, Descripcion VARCHAR(200));
CREATE TABLE utilidades (ID INT PRIMARY KEY, Utilidad DECIMAL(8, 4));

CREATE TABLE productos (
    ID INT AUTO_INCREMENT PRIMARY KEY,
    basedatos VARCHAR(100),
    Codigo VARCHAR(100) DEFAULT '',
    Descripcion VARCHAR(300),
    Marca INT DEFAULT 0,
    Modelo VARCHAR(100) DEFAULT '',
    Observaciones VARCHAR(500) DEFAULT '',
    Precio1 DECIMAL(18, 4) DEFAULT 0,
    Precio2 DECIMAL(18, 4) DEFAULT 0,
    Precio3 DECIMAL(18, 4) DEFAULT 0,
    Precio4 DECIMAL(18, 4) DEFAULT 0,
    Unidad VARCHAR(10) DEFAULT '',
    Clasificacion INT DEFAULT 0,
    Activo INT DEFAULT 1,
    Usuario VARCHAR(100),
    Moneda VARCHAR(10) DEFAULT '90',
    Inventariar INT DEFAULT 1,
    IVA DECIMAL(18, 4) DEFAULT 0,
    PrecioSugerido DECIMAL(18, 4) DEFAULT 0,
    Costo DECIMAL(18, 4) DEFAULT 0,
    Monedero DECIMAL(18, 4) DEFAULT 0,
    Proveedor INT DEFAULT 0,
    Modelo_Interno VARCHAR(100) DEFAULT '',
    IEPS DECIMAL(18, 4) DEFAULT 0,
    ClaveProdServ VARCHAR(20) DEFAULT '',
    ClaveUnidad VARCHAR(10) DEFAULT '',
    Banxico DECIMAL(18, 4) DEFAULT 1,
    MonedaManual DECIMAL(18, 4) DEFAULT 0,
    CostoMoneda DECIMAL(18, 4) DEFAULT 0,
    Ciepsiva DECIMAL(18, 4) DEFAULT 0,
    Minimo DECIMAL(18, 4) DEFAULT 0,
    ObjetoImp VARCHAR(2) DEFAULT '02',
    TipoFactor VARCHAR(10) DEFAULT 'Tasa',
    Cocina INT DEFAULT 0,
    Publicar INT DEFAULT 0,
    PrecioWeb INT DEFAULT 0
);

-- the stock of a product in a warehouse (Almacen 0 only while the business has no warehouse)
CREATE TABLE existencias (
    Producto INT,
    Almacen INT,
    Cantidad DECIMAL(18, 4) DEFAULT 0,
    PRIMARY KEY (Producto, Almacen)
);

-- inventory movements: Tipo 'Entrada' (goods entry into Almacen, from Proveedor) or 'Traspaso' (from Origen to
-- Almacen; Folio is the document number the user typed); Importe is the total
CREATE TABLE movimientos (
    ID INT AUTO_INCREMENT PRIMARY KEY,
    basedatos VARCHAR(100),
    Tipo VARCHAR(20),
    Fecha TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    Usuario VARCHAR(100),
    Observaciones VARCHAR(500) DEFAULT '',
    Proveedor INT DEFAULT 0,
    Origen INT DEFAULT 0,
    Almacen INT DEFAULT 0,
    Folio VARCHAR(100) DEFAULT '',
    Importe DECIMAL(18, 4) DEFAULT 0
);
-- a movement's lines: Importe is the unit cost
CREATE TABLE movimientos_detalles (
    ID INT AUTO_INCREMENT PRIMARY KEY,
    Movimiento INT,
    Producto INT,
    Cantidad DECIMAL(18, 4),
    Importe DECIMAL(18, 4)
);

INSERT INTO unidades VALUES ('219', 'PIEZA'), ('220', 'KILOGRAMO'), ('221', 'LITRO'), ('222', 'CAJA'), ('223', 'SERVICIO');
INSERT INTO sat_unidades VALUES ('H87', 'Pieza'), ('KGM', 'Kilogramo'), ('LTR', 'Litro'), ('XBX', 'Caja'),
    ('E48', 'Unidad de servicio');
INSERT INTO utilidades VALUES (1, 0.30);

-- the core serves a stored file as the byte[] it reads back, which H2 gives for binary columns but not for a BLOB (a
-- JdbcBlob: the served product picture failed with a ClassCastException); files here are small pictures and logs


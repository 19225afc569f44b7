-- The backend stand-in's store (H2). Rows carry their business (basedatos); ids are unique across businesses.

CREATE TABLE paises (ID INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE estados (ID INT PRIMARY KEY, Pais INT, Nombre VARCHAR(100));
CREATE TABLE ciudades (ID INT PRIMARY KEY, Estado INT, Nombre VARCHAR(100));

-- owners (Cuenta 'Principal'), personal accounts ('Secundaria') and store-portal users ('Tienda')
CREATE TABLE usuarios (
    ID INT AUTO_INCREMENT PRIMARY KEY,
    Cuenta VARCHAR(20),
    NombreUsuario VARCHAR(100),
    Correo VARCHAR(200),
    Contrasena VARCHAR(200),
    Pais INT,
    Ciudad INT,
    Celular VARCHAR(20),
    NombreCliente VARCHAR(200),
    Vendedor VARCHAR(50),
    BaseDatos VARCHAR(100) DEFAULT '0',
    Permisos VARCHAR(10) DEFAULT '0',
    Vinculado VARCHAR(10) DEFAULT '0',
    Fecha TIMESTAMP,
    Token VARCHAR(500),
    Device VARCHAR(500),
    Version VARCHAR(50)
);

-- a business (its basedatos) and its settings
CREATE TABLE negocios (
    BaseDatos VARCHAR(100) PRIMARY KEY,
    NombreNegocio VARCHAR(200),
    PrecioSinImpuestos INT DEFAULT 0,
    PedirMontoDeclaradoCaja INT DEFAULT 0,
    LT INT DEFAULT 0,
    LT_text VARCHAR(200) DEFAULT '',
    quitarprecios INT DEFAULT 0,
    Tiempo VARCHAR(20) DEFAULT '0'
);

-- uploaded files (logs, images), served back under their path
CREATE TABLE archivos (ruta VARCHAR(300) PRIMARY KEY, datos VARBINARY(50000000));

INSERT INTO paises VALUES (1, 'México'), (2, 'Estados Unidos'), (3, 'Guatemala');
INSERT INTO estados VALUES (1, 1, 'Ciudad de México'), (2, 1, 'Jalisco'), (3, 1, 'Nuevo León'), (4, 1, 'Puebla'),
    (5, 2, 'California'), (6, 2, 'Texas'), (7, 3, 'Guatemala');
INSERT INTO ciudades VALUES (1, 1, 'Coyoacán'), (2, 1, 'Benito Juárez'), (3, 2, 'Guadalajara'), (4, 2, 'Zapopan'),
    (5, 3, 'Monterrey'), (6, 4, 'Puebla'), (7, 5, 'Los Ángeles'), (8, 6, 'Houston'), (9, 7, 'Mixco');

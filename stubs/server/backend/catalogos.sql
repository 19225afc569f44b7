-- The catalogues area (Catalogos.java): brands, classifications, warehouses, clients and suppliers (one entity, the
-- app's "Empresa"), client visits, and the fixed lists their forms choose from. Rows carry their business (basedatos).

-- Modo '1' enabled, '0' disabled
CREATE TABLE marcas (
    ID INT AUTO_INCREMENT PRIMARY KEY,
    basedatos VARCHAR(100),
    Descripcion VARCHAR(200),
    Usuario VARCHAR(100),
    Modo VARCHAR(1) DEFAULT '1'
);
CREATE TABLE clasificaciones (
    ID INT AUTO_INCREMENT PRIMARY KEY,
    basedatos VARCHAR(100),
    Descripcion VARCHAR(200),
    Usuario VARCHAR(100),
    Modo VARCHAR(1) DEFAULT '1'
);
CREATE TABLE almacenes (
    ID INT AUTO_INCREMENT PRIMARY KEY,
    basedatos VARCHAR(100),
    Descripcion VARCHAR(200),
    Creo VARCHAR(100)
);

-- clients (Proveedor 0) and suppliers (Proveedor 1); Activo '1'/'0'; place names as the forms send them
CREATE TABLE clientes (
    ID INT AUTO_INCREMENT PRIMARY KEY,
    basedatos VARCHAR(100),
    Proveedor INT DEFAULT 0,
    Alias VARCHAR(200) DEFAULT '',
    Nombre VARCHAR(300) DEFAULT '',
    Tipo_Empresa VARCHAR(10) DEFAULT '',
    Activo VARCHAR(1) DEFAULT '1',
    Tipo VARCHAR(10) DEFAULT '0',
    Representante VARCHAR(200) DEFAULT '',
    Telefono VARCHAR(50) DEFAULT '',
    Correo VARCHAR(200) DEFAULT '',
    Fis_Calle VARCHAR(200) DEFAULT '',
    Entre_Calles VARCHAR(200) DEFAULT '',
    Fis_NoInterior VARCHAR(50) DEFAULT '',
    Fis_NoExterior VARCHAR(50) DEFAULT '',
    Fis_CodigoPostal VARCHAR(20) DEFAULT '',
    Referencia VARCHAR(300) DEFAULT '',
    Fis_Colonia VARCHAR(200) DEFAULT '',
    Fis_Localidad VARCHAR(200) DEFAULT '',
    Fis_Municipio VARCHAR(200) DEFAULT '',
    Fis_Pais VARCHAR(200) DEFAULT '',
    Fis_Estado VARCHAR(200) DEFAULT '',
    RFC VARCHAR(20) DEFAULT '',
    NumRegIdTrib VARCHAR(50) DEFAULT '',
    ResidenciaFiscal VARCHAR(10) DEFAULT '',
    Forma_Pago VARCHAR(10) DEFAULT '',
    Cuenta_Pago VARCHAR(50) DEFAULT '',
    Dias INT DEFAULT 0,
    Credito DECIMAL(14, 2) DEFAULT 0,
    Saldo DECIMAL(14, 2) DEFAULT 0,
    Monedero VARCHAR(1) DEFAULT '0',
    Saldo_Monedero DECIMAL(14, 2) DEFAULT 0,
    Observaciones VARCHAR(500) DEFAULT '',
    Instrucciones VARCHAR(500) DEFAULT '',
    codigoBarras VARCHAR(100) DEFAULT '',
    Creo VARCHAR(100) DEFAULT '',
    Fecha TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

-- a visit: the client whose code was read, by whom and when
CREATE TABLE visitas_clientes (
    ID INT AUTO_INCREMENT PRIMARY KEY,
    basedatos VARCHAR(100),
    Cliente INT,
    Usuario VARCHAR(100),
    Fecha TIMESTAMP
);

-- the fixed lists of the client and supplier forms
CREATE TABLE tipos_cliente (ID INT PRIMARY KEY, Descripcion VARCHAR(100));
CREATE TABLE tipos_proveedor (ID INT PRIMARY KEY, Descripcion VARCHAR(100));
CREATE TABLE tipos_empresa (ID INT PRIMARY KEY, Descripcion VARCHAR(100));
CREATE TABLE socios (ID INT PRIMARY KEY, Descripcion VARCHAR(100));
CREATE TABLE residencias_fiscales (Clave VARCHAR(10) PRIMARY KEY, Descripcion VARCHAR(100));
CREATE TABLE formas_pago (Clave VARCHAR(10) PRIMARY KEY, Descripcion VARCHAR(100));

INSERT INTO tipos_cliente VALUES (1, 'Público en general'), (2, 'Mayoreo'), (3, 'Menudeo'), (4, 'Distribuidor');
INSERT INTO tipos_proveedor VALUES (1, 'Mercancía'), (2, 'Servicios'), (3, 'Materia prima');
INSERT INTO tipos_empresa VALUES (51, 'Persona física'), (52, 'Persona moral');
INSERT INTO socios VALUES (1, 'Socio comercial'), (2, 'Socio estratégico'), (3, 'Sin socio');
INSERT INTO residencias_fiscales VALUES ('MEX', 'México'), ('USA', 'Estados Unidos'), ('CAN', 'Canadá'),
    ('GTM', 'Guatemala');
INSERT INTO formas_pago VALUES ('01', 'Efectivo'), ('02', 'Cheque nominativo'), ('03', 'Transferencia electrónica de fondos'),
    ('04', 'Tarjeta de crédito'), ('05', 'Monedero electrónico'), ('06', 'Dinero electrónico'), ('08', 'Vales de despensa'),
    ('12', 'Dación en pago'), ('13', 'Pago por subrogación'), ('14', 'Pago por consignación'), ('15', 'Condonación'),
    ('17', 'Compensación'), ('23', 'Novación'), ('24', 'Confusión'), ('25', 'Remisión de deuda'),
    ('26', 'Prescripción o caducidad'), ('27', 'A satisfacción del acreedor'), ('28', 'Tarjeta de débito'),
    ('29', 'Tarjeta de servicios'), ('30', 'Aplicación de anticipos'), ('31', 'Intermediario pagos'), ('99', 'Por definir');

-- Settings area (Ajustes.java): permission profiles, personal accounts' curricula, the company profile and its CSD
-- files, the ticket e-mail account, payment methods, password recovery codes and the captcha service stand-in.

-- the profiles Admin_Menu knows (its PerfilXxx methods, by id)
CREATE TABLE aj_permisos (ID INT PRIMARY KEY, Nombre VARCHAR(50));
INSERT INTO aj_permisos VALUES (1, 'Administrador'), (2, 'Caja'), (3, 'Repartidor'), (4, 'Mesero'), (5, 'Cocina'),
    (6, 'Vendedor'), (7, 'Subadministrador');

-- one curriculum per user (Empleado = usuarios.ID); Pais/Estado/Ciudad are geography ids, Puesto a profile id
CREATE TABLE aj_curriculums (
    ID INT AUTO_INCREMENT PRIMARY KEY,
    Empleado INT UNIQUE,
    Nombres VARCHAR(200), Apellidos VARCHAR(200), Correo VARCHAR(200), Celular VARCHAR(30),
    Pais INT, Estado INT, Ciudad INT,
    FechaNacimiento VARCHAR(20), CodigoPostal VARCHAR(10), Direccion VARCHAR(300),
    ResumenProfesional VARCHAR(2000), ExperienciaLaboral VARCHAR(2000), FormacionAcademica VARCHAR(2000),
    Cursos VARCHAR(2000), Idiomas VARCHAR(500), Actividades VARCHAR(2000), Hobbies VARCHAR(1000),
    Puesto INT
);

-- the company profile of a business (one row per BaseDatos); Ciudad is a city id, Pais the country's name
CREATE TABLE aj_empresas (
    ID INT AUTO_INCREMENT PRIMARY KEY,
    BaseDatos VARCHAR(100) UNIQUE,
    Sucursal VARCHAR(20) DEFAULT '0', Matriz VARCHAR(20) DEFAULT '0', Actual VARCHAR(20) DEFAULT '0',
    Activo VARCHAR(5) DEFAULT '1',
    RFC VARCHAR(20) DEFAULT '', RazonSocial VARCHAR(300) DEFAULT '', Representante VARCHAR(200) DEFAULT '',
    Ciudad INT DEFAULT 0, CodigoPostal VARCHAR(10) DEFAULT '', Telefono VARCHAR(30) DEFAULT '', Fax VARCHAR(30) DEFAULT '',
    Domicilio VARCHAR(300) DEFAULT '', Observaciones VARCHAR(500) DEFAULT '', Servidor VARCHAR(100) DEFAULT '',
    Usuario VARCHAR(100) DEFAULT '', Clave VARCHAR(100) DEFAULT '', BaseDeDatos VARCHAR(100) DEFAULT '',
    Alias VARCHAR(200) DEFAULT '', Archivo_Cer VARCHAR(200) DEFAULT '', Archivo_Key VARCHAR(200) DEFAULT '',
    Carpeta_Facturas VARCHAR(200) DEFAULT '', Clave_Fiel VARCHAR(200) DEFAULT '', Pais VARCHAR(100) DEFAULT '',
    Calle VARCHAR(200) DEFAULT '', Numero_Exterior VARCHAR(20) DEFAULT '', Numero_Interior VARCHAR(20) DEFAULT '',
    Colonia VARCHAR(200) DEFAULT '', Deleg_Munic VARCHAR(200) DEFAULT '', Tipo_Empresa VARCHAR(5) DEFAULT '',
    Representante_RFC VARCHAR(20) DEFAULT '', Usuario_PAC VARCHAR(100) DEFAULT '', Clave_PAC VARCHAR(100) DEFAULT '',
    Serie VARCHAR(20) DEFAULT '', Folio_inicial VARCHAR(20) DEFAULT '0', Regimen_Fiscal VARCHAR(10) DEFAULT '0',
    RegimenFiscal VARCHAR(10) DEFAULT '', Beneficiario VARCHAR(200) DEFAULT '', RFCBeneficiario VARCHAR(20) DEFAULT '',
    Banco VARCHAR(100) DEFAULT '', SucursalBanco VARCHAR(100) DEFAULT '', NumeroCuenta VARCHAR(30) DEFAULT '',
    Clabe VARCHAR(30) DEFAULT '', Comprobante VARCHAR(100) DEFAULT '', Condiciones VARCHAR(300) DEFAULT ''
);

-- the CSD (digital seal) certificate and private key of a business, for invoicing
CREATE TABLE aj_csd (
    BaseDatos VARCHAR(100),
    Tipo VARCHAR(3),
    Datos BLOB,
    Fecha TIMESTAMP,
    PRIMARY KEY (BaseDatos, Tipo)
);

-- the e-mail account a business sends its tickets from
CREATE TABLE aj_correos (
    ID INT AUTO_INCREMENT PRIMARY KEY,
    BaseDatos VARCHAR(100) UNIQUE,
    Correo VARCHAR(200) DEFAULT '',
    Password VARCHAR(200) DEFAULT ''
);

CREATE TABLE aj_metodos_pago (
    ID INT AUTO_INCREMENT PRIMARY KEY,
    BaseDatos VARCHAR(100),
    Descripcion VARCHAR(100),
    Activo INT DEFAULT 1
);

-- password recovery codes, as the e-mail sent to the account would carry them
CREATE TABLE aj_codigos (Usuario INT PRIMARY KEY, Codigo VARCHAR(10), Fecha TIMESTAMP);

-- stand-in of the reCAPTCHA service: the registered site (site key, secret) and the tokens it handed out
CREATE TABLE aj_captcha_sitios (SiteKey VARCHAR(100) PRIMARY KEY, Secreto VARCHAR(100), Dominio VARCHAR(100));
CREATE TABLE aj_captcha_tokens (Token VARCHAR(100) PRIMARY KEY, SiteKey VARCHAR(100), Fecha TIMESTAMP, Usado BOOLEAN DEFAULT FALSE);
INSERT INTO aj_captcha_sitios VALUES ('6LcPuntoVentaSiteKeyRegistro0000000000000', '6LcPuntoVentaSecretoRegistro0000000000000',
    'com.selnebex.adminposempresarial');

-- uploaded files come back as bytes (the logos are served from here): a BLOB would come back as a java.sql.Blob
ALTER TABLE archivos ALTER COLUMN datos SET DATA TYPE VARBINARY(100000000);

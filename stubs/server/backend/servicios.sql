-- The services area of the backend stand-in: the appointment agenda and the delivery sections. Service orders are
-- comandas on a stand-in table (restaurante.sql), charged as the store's sales into its register (tienda.sql).

-- IdServicio and Estado are what the user typed; Seleccion 1 = at the client's address
CREATE TABLE serv_agenda (
    ID INT AUTO_INCREMENT PRIMARY KEY,
    BaseDatos VARCHAR(100),
    IdServicio VARCHAR(50),
    Cliente VARCHAR(200),
    Fecha TIMESTAMP,
    Hora TIMESTAMP,
    Servicio VARCHAR(300),
    Domicilio VARCHAR(300),
    Delegacion VARCHAR(200),
    CP INT,
    Contacto VARCHAR(100),
    Seleccion INT DEFAULT 0,
    Estado VARCHAR(50),
    idEvent BIGINT
);

-- Interno 1 for the business's own sections (not listed to the app's "interno 0" callers)
CREATE TABLE serv_delivers (
    IdDeliver INT AUTO_INCREMENT PRIMARY KEY,
    BaseDatos VARCHAR(100),
    DeliverName VARCHAR(200),
    Usuario VARCHAR(100),
    Interno INT DEFAULT 0
);

-- The restaurant area of the backend stand-in: areas, tables, kitchens and their cooks, orders (comandas) and their
-- lines, notices sent to cooks and waiters, and the web shop's orders. Charging a table uses the store's tables:
-- classifications and clients (catalogos.sql), products with their kitchen (Cocina) and stock (inventario.sql),
-- sales with their lines and payment methods (tienda.sql), the ticket-mail account (aj_correos, ajustes.sql).

CREATE TABLE rest_areas (
    Area INT AUTO_INCREMENT PRIMARY KEY,
    BaseDatos VARCHAR(100),
    Descripcion VARCHAR(200),
    Modifico VARCHAR(100)
);

-- Estado 0 free, 1 busy; a delivery order's stand-in table has Area 0 and its delivery section in Deliver
CREATE TABLE rest_mesas (
    Mesa INT AUTO_INCREMENT PRIMARY KEY,
    BaseDatos VARCHAR(100),
    Area INT DEFAULT 0,
    Descripcion VARCHAR(200),
    Estado INT DEFAULT 0,
    Deliver INT DEFAULT 0,
    Modifico VARCHAR(100)
);

CREATE TABLE rest_cocinas (
    Cocina INT AUTO_INCREMENT PRIMARY KEY,
    BaseDatos VARCHAR(100),
    Descripcion VARCHAR(200),
    Modifico VARCHAR(100)
);

-- the kitchen a cook (a user with profile 5) works in
CREATE TABLE rest_cocineros (
    Usuario INT PRIMARY KEY,
    Cocina INT
);

-- Rondas counts the times the table ordered on this comanda; Cerrada 1 once charged
CREATE TABLE rest_comandas (
    Comanda INT AUTO_INCREMENT PRIMARY KEY,
    BaseDatos VARCHAR(100),
    Mesa INT,
    Cliente VARCHAR(50),
    Usuario VARCHAR(100),
    Fecha TIMESTAMP DEFAULT LOCALTIMESTAMP,
    Rondas INT DEFAULT 1,
    Cerrada INT DEFAULT 0,
    Pedido VARCHAR(50),
    Version VARCHAR(50),
    Device VARCHAR(300)
);

-- Terminado 1 once the kitchen finished the line
CREATE TABLE rest_comanda_detalles (
    ID INT AUTO_INCREMENT PRIMARY KEY,
    Comanda INT,
    Renglon INT,
    Persona INT,
    Cantidad DECIMAL(12, 3),
    Producto INT,
    Importe DECIMAL(12, 2),
    Descripcion VARCHAR(300),
    Observaciones VARCHAR(500),
    Precio DECIMAL(12, 2),
    Usuario VARCHAR(100),
    Ronda INT DEFAULT 1,
    Cancelado INT DEFAULT 0,
    Terminado INT DEFAULT 0,
    FechaTerminado TIMESTAMP,
    Fecha TIMESTAMP DEFAULT LOCALTIMESTAMP
);

-- push notices the app asked the server to send (to cooks: a new comanda; to waiters: an order is ready)
CREATE TABLE rest_notificaciones (
    ID INT AUTO_INCREMENT PRIMARY KEY,
    Token VARCHAR(500),
    Destino VARCHAR(200),
    Fecha TIMESTAMP DEFAULT LOCALTIMESTAMP
);

-- orders of the business's web shop
CREATE TABLE rest_pedidos_web (
    Pedido INT AUTO_INCREMENT PRIMARY KEY,
    BaseDatos VARCHAR(100),
    NombreUsuario VARCHAR(200),
    Celular VARCHAR(20),
    Fecha TIMESTAMP DEFAULT LOCALTIMESTAMP
);

CREATE TABLE rest_pedidos_web_detalles (
    Pedido INT,
    Renglon INT,
    Descripcion VARCHAR(300),
    Cantidad DECIMAL(12, 3),
    Observaciones VARCHAR(500),
    Terminado INT DEFAULT 0,
    PRIMARY KEY (Pedido, Renglon)
);

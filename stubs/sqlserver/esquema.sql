-- Schema and sample rows for the SQL Server stand-in (sqlserver.ServidorSql), run on HSQLDB at start.
-- Dates are relative to the moment of loading, so the "last 7 days" rows stay recent.

-- Transmissions log read by FormTransmisiones (all columns shown, filtered on tarea and fecha).
CREATE TABLE Transmisiones (
  id INT PRIMARY KEY,
  fecha DATETIME,
  tarea VARCHAR(20),
  fichero VARCHAR(100),
  estado VARCHAR(20),
  detalle VARCHAR(200)
);
INSERT INTO Transmisiones VALUES (1, LOCALTIMESTAMP - 1 DAY, 'recepcion', 'citas_previas.txt', 'OK', 'Recibidas 42 citas previas');
INSERT INTO Transmisiones VALUES (2, LOCALTIMESTAMP - 3 DAY, 'recepcion', 'citas_previas.txt', 'ERROR', 'Tiempo de espera agotado');
INSERT INTO Transmisiones VALUES (3, LOCALTIMESTAMP - 5 DAY - 2 HOUR, 'recepcion', 'citas_previas.txt', 'OK', 'Recibidas 37 citas previas');
INSERT INTO Transmisiones VALUES (4, LOCALTIMESTAMP - 12 DAY, 'recepcion', 'citas_previas.txt', 'OK', 'Recibidas 51 citas previas');
INSERT INTO Transmisiones VALUES (5, LOCALTIMESTAMP - 2 DAY, 'transmision', 'estadisticas.dat', 'OK', 'Enviados 310 registros');
INSERT INTO Transmisiones VALUES (6, LOCALTIMESTAMP - 4 DAY, 'transmision', 'estadisticas.dat', 'OK', 'Enviados 287 registros');
INSERT INTO Transmisiones VALUES (7, LOCALTIMESTAMP - 9 DAY, 'transmision', 'estadisticas.dat', 'OK', 'Enviados 295 registros');
INSERT INTO Transmisiones VALUES (8, LOCALTIMESTAMP - 20 DAY, 'transmision', 'estadisticas.dat', 'ERROR', 'Servidor remoto no disponible');

-- Products per procedure read by FormOtrosDatos: six columns, the last one (index 5) holds
-- '#'-separated values, all rows with the same number of fields.
CREATE TABLE Productos (
  id INT PRIMARY KEY,
  Fecha DATETIME,
  nombreProcedimiento VARCHAR(60),
  cola VARCHAR(5),
  cantidad INT,
  datos VARCHAR(200)
);
INSERT INTO Productos VALUES (1, TRUNC(LOCALTIMESTAMP) - 4 DAY + 9 HOUR + 15 MINUTE, 'Empadronamiento', 'A', 12, '12#3#1');
INSERT INTO Productos VALUES (2, TRUNC(LOCALTIMESTAMP) - 3 DAY + 10 HOUR + 40 MINUTE, 'Empadronamiento', 'A', 9, '9#2#0');
INSERT INTO Productos VALUES (3, TRUNC(LOCALTIMESTAMP) - 1 DAY + 12 HOUR + 5 MINUTE, 'Empadronamiento', 'B', 15, '15#4#2');
INSERT INTO Productos VALUES (4, TRUNC(LOCALTIMESTAMP) + 8 HOUR + 30 MINUTE, 'Empadronamiento', 'A', 7, '7#1#0');
INSERT INTO Productos VALUES (5, TRUNC(LOCALTIMESTAMP) - 4 DAY + 11 HOUR, 'Certificados', 'B', 20, '20#5#3');
INSERT INTO Productos VALUES (6, TRUNC(LOCALTIMESTAMP) - 2 DAY + 9 HOUR + 50 MINUTE, 'Certificados', 'B', 18, '18#6#1');
INSERT INTO Productos VALUES (7, TRUNC(LOCALTIMESTAMP) - 1 DAY + 13 HOUR + 20 MINUTE, 'Certificados', 'R', 11, '11#2#2');
INSERT INTO Productos VALUES (8, TRUNC(LOCALTIMESTAMP) - 3 DAY + 10 HOUR, 'Registro', 'R', 5, '5#0#1');
INSERT INTO Productos VALUES (9, TRUNC(LOCALTIMESTAMP) - 2 DAY + 12 HOUR + 45 MINUTE, 'Registro', 'R', 8, '8#1#0');
INSERT INTO Productos VALUES (10, TRUNC(LOCALTIMESTAMP) - 15 DAY + 10 HOUR, 'Empadronamiento', 'A', 14, '14#3#2');

-- Daily appointment generators read and rewritten by FormGestionCitas, columns in this order.
-- turno is 'M' (morning) or 'T' (afternoon); the hours only matter for their time of day.
-- One generator a queue, for the cita previa queues of stubs/colas-server/datos.txt (P and R2).
CREATE TABLE GeneradorCitas (
  cola VARCHAR(5),
  turno VARCHAR(1),
  horaInicio DATETIME,
  horaFin DATETIME,
  duracion INT,
  puestos INT,
  ultimaEjecucion DATETIME
);
INSERT INTO GeneradorCitas VALUES ('P', 'M', TRUNC(LOCALTIMESTAMP) + 9 HOUR, TRUNC(LOCALTIMESTAMP) + 14 HOUR, 10, 3, TRUNC(LOCALTIMESTAMP) - 1 DAY + 7 HOUR);
INSERT INTO GeneradorCitas VALUES ('R2', 'T', TRUNC(LOCALTIMESTAMP) + 16 HOUR, TRUNC(LOCALTIMESTAMP) + 19 HOUR + 30 MINUTE, 15, 2, TRUNC(LOCALTIMESTAMP) - 1 DAY + 7 HOUR);

-- Registro de accesos de common.Control (cargar como root: mysql < accesos.sql)
CREATE DATABASE IF NOT EXISTS control;
CREATE TABLE IF NOT EXISTS control.accesos (
	hora TIME,
	fecha DATE,
	nombre TEXT,
	nif TEXT,
	mac TEXT,
	ip TEXT,
	pc TEXT,
	usuario TEXT,
	programa TEXT,
	serial TEXT
);
CREATE USER IF NOT EXISTS 'control'@'localhost' IDENTIFIED BY 'control';
GRANT INSERT, SELECT ON control.accesos TO 'control'@'localhost';

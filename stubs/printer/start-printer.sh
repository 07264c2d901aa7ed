#!/usr/bin/env bash
# Stand-in de impresora: arranca CUPS y crea la cola STAND_IN_PRINTER, cuyo backend copia cada
# trabajo impreso a la carpeta dada (por omisión stubs/printer/out). Requiere root y los paquetes
# cups-daemon cups-client cups-bsd.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
out="${1:-$here/out}"
mkdir -p "$out"
chmod 777 "$out"
install -o root -g root -m 0755 "$here/folder-backend" /usr/lib/cups/backend/carpeta
running() { lpstat -r 2>/dev/null | grep -q "is running"; }
if ! running; then
  /usr/sbin/cupsd
fi
for i in $(seq 1 100); do
  running && break
  sleep 0.2
done
lpadmin -p STAND_IN_PRINTER -E -v "carpeta:$out" -m raw
lpadmin -d STAND_IN_PRINTER
echo "Impresora STAND_IN_PRINTER lista; los trabajos quedan en $out"

#!/usr/bin/env bash
# Stand-in del proxy interno de la opción -pr del cliente de línea de comandos: squid en
# 127.0.0.1:3128, que resuelve los nombres con stubs/hosts y abre túneles CONNECT. Escribe su
# configuración y su bitácora en la carpeta dada (por omisión stubs/proxy/run); access.log muestra
# cada CONNECT. Requiere el paquete squid.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
run="${1:-$here/run}"
mkdir -p "$run"
chmod 777 "$run"
# el pid del stand-in queda fuera de la carpeta: una corrida desde cualquier copia del proyecto
# detiene por su id el stand-in que arrancó una corrida anterior (las pruebas leen este access.log)
pidfile=/tmp/sf-proxy-stand-in.pid
pid="$(cat "$pidfile" 2>/dev/null || true)"
if [ -n "$pid" ] && kill "$pid" 2>/dev/null; then
  for i in $(seq 1 300); do kill -0 "$pid" 2>/dev/null || break; sleep 0.2; done
fi
if (exec 3<>/dev/tcp/127.0.0.1/3128) 2>/dev/null; then
  echo "El puerto 127.0.0.1:3128 está ocupado por otro programa; no se arranca el proxy stand-in" >&2
  exit 1
fi
cat > "$run/squid.conf" <<CONF
http_port 127.0.0.1:3128
hosts_file $here/../hosts
acl CONNECT method CONNECT
http_access allow localhost
http_access deny all
cache deny all
shutdown_lifetime 1 seconds
pid_filename $pidfile
access_log $run/access.log
cache_log $run/cache.log
CONF
squid -f "$run/squid.conf"
for i in $(seq 1 100); do
  (exec 3<>/dev/tcp/127.0.0.1/3128) 2>/dev/null && break
  sleep 0.2
done
echo "Proxy stand-in en 127.0.0.1:3128; su bitácora es $run/access.log"

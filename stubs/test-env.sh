#!/usr/bin/env bash
# Arranca los stand-ins que necesitan las pruebas y luego corre el comando dado:
# la impresora de CUPS (stubs/printer), el proxy squid (stubs/proxy) y una pantalla virtual Xvfb en :99
# para la interfaz gráfica.
# Uso: bash stubs/test-env.sh mvn -B -ntp install
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
bash "$here/printer/start-printer.sh"
bash "$here/proxy/start-proxy.sh"
export DISPLAY="${DISPLAY_FOR_TESTS:-:99}"
if ! pgrep -f "Xvfb $DISPLAY" >/dev/null; then
  # un Xvfb terminado a la fuerza deja su candado y Xvfb ya no arranca en esa pantalla
  rm -f "/tmp/.X${DISPLAY#:}-lock" "/tmp/.X11-unix/X${DISPLAY#:}"
  Xvfb "$DISPLAY" -screen 0 1280x1024x24 >/dev/null 2>&1 &
  sleep 1
fi
exec "$@"

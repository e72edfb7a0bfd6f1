# Makes the key pair of the server replacement (stubs/example/wsintranet) with the JDK's keytool:
# one PKCS12 file, the server's key store and the client's trust store. `bash keystore.sh <file>`
set -euo pipefail
STORE=${1:?key store file}
[ -s "$STORE" ] && exit 0
rm -f "$STORE"
mkdir -p "$(dirname "$STORE")"
KEYTOOL="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")}/bin/keytool"
"$KEYTOOL" -genkeypair -alias ws-intranet -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=ws-intranet.example" -ext "SAN=dns:ws-intranet.example,dns:localhost,ip:127.0.0.1" \
  -storetype PKCS12 -keystore "$STORE" -storepass changeit -keypass changeit -noprompt

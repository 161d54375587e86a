#!/usr/bin/env bash
# Stand-in for a hardware PKCS#11 token: SoftHSM2, a software token from Debian's softhsm2.
# Creates the token "Security" (user PIN 1234) with an RSA key pair and a self-signed certificate
# for encryption and signing, exports that certificate to token.cer at the project's root, and
# links softhsm2's library where the program looks for a token's library on Linux and macOS. Run
# it as root; it replaces the token on each run.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
pin=1234
if ! command -v softhsm2-util >/dev/null; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq softhsm2 >/dev/null
fi
library=/usr/lib/softhsm/libsofthsm2.so

softhsm2-util --delete-token --token Security >/dev/null 2>&1 || true
softhsm2-util --init-token --free --label Security --pin $pin --so-pin 5678 >/dev/null

config=$(mktemp)
slot=$(softhsm2-util --show-slots | awk '/^Slot [0-9]+$/ {s=$2} /Label: *Security *$/ {print s; exit}')
printf 'name = SoftHSM\nlibrary = %s\nslot = %s\n' "$library" "$slot" >"$config"
p11=(-keystore NONE -storetype PKCS11 -providerClass sun.security.pkcs11.SunPKCS11 -providerArg "$config"
     -storepass $pin -alias token)
keytool -genkeypair "${p11[@]}" -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=Token User, O=Security" -ext KeyUsage=digitalSignature,keyEncipherment
keytool -exportcert "${p11[@]}" -file "$root/token.cer"
rm -f "$config"

# The first library that LinuxStore.init and MACStore.init try, and the first that
# Util.getTokenTableEntries reads on macOS.
mkdir -p /usr/lib/WatchData/eMudhra_3.4.3/lib /usr/local/lib
ln -sf $library /usr/lib/WatchData/eMudhra_3.4.3/lib/libwdpkcs_eMudhra_343.so
ln -sf $library /usr/local/lib/libeTPKCS11.dylib
echo "token Security ready, PIN $pin, certificate $root/token.cer"

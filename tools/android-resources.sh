#!/usr/bin/env bash
# Maven puts no AAR on a class path: unpack the AARs that dependency:copy-dependencies left in
# target/aars, put their classes into target/classes, compile every resource with aapt into R
# classes and target/resources.ap_, tell Robolectric where they are, and make the stand-in
# server's certificate. Run by Maven (generate-sources) from the project root.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

res=()
pkgs=()
for aar in $(cd "$T/aars" && find . -name '*.aar' | sort); do
    dir="$T/aar/$(echo "${aar#./}" | tr '/' '_')"
    unzip -qo "$T/aars/$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/classes"; fi
    done
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
rm -rf "$T/classes/META-INF"

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

root=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$T/resources.ap_
android_custom_package=com.zendato.free
PROPS

# The stand-in server's certificate names every host it answers for; the tests trust it.
S="$T/standin"
if [ ! -f "$S/truststore.p12" ]; then
    mkdir -p "$S"
    hosts=$(grep -v '^#' stubs/server/hosts | tr -s ' \t' '\n' | grep -v '^127\.' | grep . | sed 's/^/dns:/' | paste -sd,)
    keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
        -ext "SAN=$hosts" -keystore "$S/keystore.p12" -storetype PKCS12 -storepass changeit -keypass changeit
    keytool -exportcert -alias standin -keystore "$S/keystore.p12" -storepass changeit -file "$S/standin.crt"
    keytool -importcert -noprompt -alias standin -file "$S/standin.crt" -keystore "$S/truststore.p12" \
        -storetype PKCS12 -storepass changeit
fi

#!/bin/bash
# Run by exec-maven-plugin (generate-sources); $1 = the project's AARs, ':'-separated (dependency:build-classpath).
# Each AAR's classes.jar is unzipped into target/classes; each non-empty res/ becomes an aapt overlay and its
# package gets an R class. aapt also writes target/resources.ap_, the binary resources Robolectric loads.
# Only R.java is compiled: aapt also emits Manifest.java if the manifest declares <permission>.
set -e; rm -rf target/aar; mkdir -p target/aar target/r; cd target; S=(); P=; n=0
for a in ${1//:/ }; do
  d=aar/$((n++)); unzip -qo $a -d $d; unzip -qo $d/classes.jar -d classes
  if [ -n "$(ls -A $d/res 2>/dev/null)" ]; then S+=(-S $d/res); P+=:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -c10-); fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${S[@]}" \
  --extra-packages ${P#:} -I /usr/share/android-framework-res/framework-res.apk -J r -F resources.ap_
javac -nowarn -d classes $(find r -name R.java)

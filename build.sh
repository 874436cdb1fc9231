#!/bin/sh
set -e
cd "$(dirname "$0")"
FW=/usr/share/android-framework-res/framework-res.apk
[ -f $FW ] && command -v aapt >/dev/null || { apt-get update -q && apt-get install -yq aapt android-framework-res; }
rm -rf target
mvn -q dependency:copy-dependencies -DincludeTypes=aar -DoutputDirectory=target/aar
mkdir -p target/classes/com/android/tools
RES= PACKAGES=
for aar in target/aar/*.aar; do
    dir=${aar%.aar}
    unzip -qo $aar -d $dir
    [ -f $dir/classes.jar ] && unzip -qo $dir/classes.jar -d target/classes
    [ -d $dir/res ] && RES="$RES -S $dir/res"
    PACKAGES=$PACKAGES:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES -I $FW \
    --extra-packages ${PACKAGES#:} -J target/classes -F target/app.apk
javac -nowarn $(find target/classes -name R.java)
echo "android_resource_apk=$PWD/target/app.apk" > target/classes/com/android/tools/test_config.properties
mvn test

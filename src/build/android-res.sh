#!/usr/bin/env bash
# Run by pom.xml in generate-sources. Unpacks the AARs that maven-dependency-plugin copied, puts their
# classes on the class paths (main ones in target/classes, test ones in target/test-classes), links
# the app's resources with theirs by Debian's aapt, compiles the R classes, and tells Robolectric
# where the resources and the manifest are.
set -e
t=target
framework=/usr/share/android-framework-res/framework-res.apk
res=() packages=()
for scope in main test; do
    out=$t/classes
    [ $scope = test ] && out=$t/test-classes
    mkdir -p $out
    for aar in $t/aar/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir=$t/aar/$scope/$(basename "$aar" .aar)
        rm -rf "$dir"
        unzip -q "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $out -x 'META-INF/*'
        if [ $scope = main ]; then
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
            packages+=($(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2))
        fi
    done
done
rm -rf $t/generated-sources/r
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $framework -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
javac --release 17 -nowarn -d $t/classes $(find $t/generated-sources/r -name '*.java')
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.fenriren.verifiedicon.verifiedbadge.profile
PROPERTIES

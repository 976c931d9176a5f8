#!/bin/bash
set -e
mvn -q test-compile dependency:copy-dependencies -DoutputDirectory=target/lib
T=$PWD/target W=$T/workspace
cd $T/lib
printf 'Bundle-ManifestVersion: 2\nBundle-SymbolicName: org.apache.batik.css\nBundle-Version: 1.17\nBundle-ClassPath: %s\nExport-Package: org.apache.batik.css.parser,org.w3c.css.sac;version=1.3.0,org.w3c.css.sac.helpers;version=1.3.0\n' "$(ls batik-* xml-apis-ext* | paste -sd,)" >$T/batik.mf
jar cfm org.apache.batik.css.jar $T/batik.mf batik-* xml-apis-ext*
B=$(ls | grep -vE '^(batik|xml|animal|commons-l)' | sed 's/.*felix.scr.*/&@2:start/' | paste -sd,)
[ "$1" = test ] && PATH=$T/../stubs:$PATH B=$B,reference:file:$T/test-classes W=$T/test-workspace X="timeout 900" && rm -rf $W $T/opened
rm -rf $T/conf
mkdir -p $T/conf $T/home
printf 'osgi.framework=file:%s\nosgi.bundles=%s\n' $T/lib/org.eclipse.osgi-*.jar $B,reference:file:$T/classes >$T/conf/config.ini
cd $T/..
HOME=$T/home $X java -ea -jar $T/lib/org.eclipse.equinox.launcher-*.jar -configuration $T/conf -data $W -application org.eclipse.ui.ide.workbench -consoleLog -pluginCustomization stubs/feed.ini | tee $T/log
[ "$1" != test ] || grep -q ' 0 failed' $T/log

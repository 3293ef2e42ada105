#!/usr/bin/env bash
# Builds the plug-in, assembles an Eclipse workbench from Maven Central bundles
# with the plug-in installed (target/eclipse) and starts it, on $DISPLAY or,
# without one, under Xvfb :99. Usage: ./eclipse.sh [workspace folder]
set -eu
cd "$(dirname "$0")"
workspace=$(realpath -m "${1:-$HOME/phpclassgenerator-workspace}")
mvn -B -q -Peclipse -DskipTests package
cp target/ch.melrivan.phpclassgenerator-*.jar target/eclipse/plugins/
cd target/eclipse

# OSGi headers for the jars that have none (named by org.eclipse.e4.ui.css.core)
wrap() {
	local jar version
	jar=$(ls plugins/"$1"-[0-9]*.jar)
	unzip -p "$jar" META-INF/MANIFEST.MF | grep -q Bundle-SymbolicName && return
	version=${jar##*-}
	version=${version%.jar}
	printf 'Bundle-SymbolicName: %s\nBundle-Version: %s\nExport-Package: *;version=%s\nImport-Package: *;resolution:=optional\n' \
		"$2" "$version" "$version" >wrap.bnd
	java -jar bnd.jar wrap -p wrap.bnd -o wrapped.jar "$jar"
	mv wrapped.jar "$jar"
}
for name in css util constants i18n shared-resources; do
	wrap batik-$name org.apache.batik.${name/-/.}
done
wrap xmlgraphics-commons org.apache.xmlgraphics
wrap xml-apis-ext org.w3c.css.sac

bundles=
for jar in "$PWD"/plugins/*.jar; do
	case $jar in
	*/org.eclipse.osgi-[0-9]*) continue ;;
	*/org.eclipse.equinox.common-* | */org.apache.felix.scr-* | */org.eclipse.equinox.event-*) start=@2:start ;;
	*/org.eclipse.core.runtime-*) start=@start ;;
	*) start= ;;
	esac
	bundles="$bundles${bundles:+,}reference:file:$jar$start"
done
mkdir -p configuration
cat >configuration/config.ini <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
INI

if [ -z "${DISPLAY:-}" ]; then
	Xvfb :99 -screen 0 1600x1000x24 >/dev/null 2>&1 &
	export DISPLAY=:99
fi
exec java -jar plugins/org.eclipse.osgi-[0-9]*.jar -install "$PWD" -configuration "$PWD/configuration" \
	-data "$workspace" -application org.eclipse.ui.ide.workbench -clean -consoleLog

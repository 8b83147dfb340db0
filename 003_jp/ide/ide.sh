#!/bin/bash
# Runs the plug-in in its IDE: Debian's Eclipse 4.26 packages plus a few Maven Central bundles.
#   ide.sh WORKSPACE                      starts the workbench on WORKSPACE (under $DISPLAY)
#   ide.sh WORKSPACE BUILDFILE [TARGET]   runs BUILDFILE with the IDE's Ant runner, headless
# It installs what the host lacks, builds the project, lays out the bundles core, sdk and
# AutoPackage from target/classes in target/ide/plugins and writes target/ide/configuration.
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/../.." && pwd)
IDE=$ROOT/target/ide
[ $# -ge 1 ] || { sed -n '3,4p' "$0"; exit 2; }
WS=$(mkdir -p "$1" && cd "$1" && pwd)
case $(uname -m) in x86_64|amd64) ARCH=x86_64;; aarch64|arm64) ARCH=aarch64;; *) echo "unknown machine $(uname -m)"; exit 1;; esac

# Debian: the IDE, the bundles it needs, Ant and the display tools
pkgs="libeclipse-ui-ide-application-java libeclipse-jdt-ui-java libeclipse-debug-ui-java
 libeclipse-ui-console-java libeclipse-ui-browser-java libeclipse-ui-forms-java libeclipse-ui-editors-java
 libeclipse-ui-navigator-resources-java libeclipse-wst-sse-core-java libeclipse-wst-sse-ui-java
 libeclipse-wst-xml-core-java libeclipse-wst-xml-ui-java libeclipse-wst-validation-ui-java
 libeclipse-emf-edit-java libeclipse-emf-ecore-change-java libswt-gtk-4-java libswt-gtk-4-jni
 libswt-cairo-gtk-4-jni libequinox-launcher-java libequinox-event-java libeclipse-jdt-debug-ui-java
 libeclipse-ui-genericeditor-java libeclipse-ui-externaltools-java libeclipse-jdt-junit-core-java
 libfelix-scr-java libbatik-java libsac-java libcommons-jxpath-java libxerces2-java
 libxml-commons-resolver1.1-java libjna-java libjna-platform-java libxz-java libservlet-api-java
 libicu4j-java libatinject-jsr330-api-java libgeronimo-annotation-1.3-spec-java
 libequinox-simpleconfigurator-java libequinox-simpleconfigurator-manipulator-java
 libequinox-frameworkadmin-equinox-java libequinox-p2-director-app-java libequinox-p2-repository-tools-java
 libequinox-p2-garbagecollector-java libequinox-p2-ui-java libequinox-p2-touchpoint-eclipse-java
 libequinox-p2-publisher-eclipse-java libequinox-p2-updatesite-java ant sat4j junit xvfb"
if ! dpkg -s $pkgs > /dev/null 2>&1; then
	apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q $pkgs
fi

# Maven Central: OSGi service APIs, Bouncy Castle with OSGi manifests, PDE and Ant bundles of the
# 4.26 era (with the framework's state fragment PDE needs), SWT for this machine, and the libraries the core bundle carries
mkdir -p "$IDE/central" "$IDE/lib"
mvn() { # keeps the JVM's own trust store: one in JAVA_TOOL_OPTIONS (the device's) is for the IDE
	local o=$(sed 's/-Djavax\.net\.ssl\.[^ ]*//g; s/^ *$//' <<< "${JAVA_TOOL_OPTIONS-}")
	env -u JAVA_TOOL_OPTIONS ${o:+"JAVA_TOOL_OPTIONS=$o"} mvn "$@"
}
fetch() { # DIR G:A:V...
	local dir=$1 a; shift
	for a in "$@"; do
		IFS=: read -r g n v <<< "$a"
		[ -f "$dir/$n-$v.jar" ] || (cd "$dir" && mvn -B -q org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy \
			-Dartifact="$a" -DoutputDirectory="$dir" -Dmdep.overWriteReleases=true)
	done
}
fetch "$IDE/central" org.osgi:org.osgi.service.prefs:1.1.2 org.osgi:org.osgi.service.event:1.4.1 \
	org.osgi:org.osgi.service.cm:1.6.1 org.osgi:org.osgi.service.component:1.5.1 org.osgi:org.osgi.service.device:1.1.1 \
	org.osgi:org.osgi.service.metatype:1.4.1 org.osgi:org.osgi.service.provisioning:1.2.0 \
	org.osgi:org.osgi.service.upnp:1.2.1 org.osgi:org.osgi.service.useradmin:1.1.1 org.osgi:org.osgi.service.wireadmin:1.0.2 \
	org.osgi:org.osgi.util.promise:1.2.0 org.osgi:org.osgi.util.function:1.2.0 org.osgi:org.osgi.util.measurement:1.0.2 \
	org.osgi:org.osgi.util.position:1.0.1 org.osgi:org.osgi.util.xml:1.0.2 org.eclipse.platform:org.eclipse.osgi.util:3.7.100 \
	org.bouncycastle:bcprov-jdk18on:1.72 org.bouncycastle:bcpg-jdk18on:1.72 org.bouncycastle:bcutil-jdk18on:1.72 \
	org.eclipse.pde:org.eclipse.pde.core:3.16.0 org.eclipse.pde:org.eclipse.pde.ui:3.13.700 \
	org.eclipse.pde:org.eclipse.pde.build:3.11.400 org.eclipse.pde:org.eclipse.pde.launching:3.10.200 \
	org.eclipse.jdt:org.eclipse.jdt.junit:3.15.100 org.eclipse.platform:org.eclipse.ant.core:3.6.500 \
	org.eclipse.platform:org.eclipse.ant.ui:3.8.300 org.eclipse.platform:org.eclipse.ant.launching:1.3.400 \
	org.eclipse.platform:org.eclipse.ui.intro:3.6.600 org.eclipse.platform:org.eclipse.ui.cheatsheets:3.7.500 \
	org.eclipse.platform:org.eclipse.ui.views.log:1.3.400 org.eclipse.platform:org.eclipse.osgi.compatibility.state:1.2.800 \
	org.eclipse.platform:org.eclipse.swt:3.122.0 org.eclipse.platform:org.eclipse.swt.gtk.linux.$ARCH:3.122.0
fetch "$IDE/lib" net.lingala.zip4j:zip4j:2.11.5 org.snmp4j:snmp4j:3.8.2 commons-codec:commons-codec:1.17.1 \
	org.apache.derby:derby:10.16.1.1 org.apache.derby:derbyshared:10.16.1.1 org.apache.derby:derbytools:10.16.1.1

# The project's bundles as folders, from the build output
(cd "$ROOT" && mvn -B -q compile)
C=$ROOT/target/classes
P=$IDE/plugins
mkdir -p "$P" && find "$P" -mindepth 1 -maxdepth 1 ! -name resourcesDB -exec rm -rf {} + # keeps the destination database beside the bundles
bundle() { # NAME CLASS-FOLDER...
	local b=$P/$1; shift
	mkdir -p "$b" && cp -r "$C/plugins/$(basename "$b")/." "$b"/
	(cd "$C" && cp -r --parents "$@" "$b"/)
}
bundle jp.co.tellatro.hypas.core jp/co/tellatro/hypas/core
bundle jp.co.tellatro.hypas.sdk jp/co/tellatro/hypas/sdk org/eclipse/jst/pagedesigner
bundle jp.co.tellatro.hypas.AutoPackage jp/co/tellatro/hypas/AutoPackage de/torviren
# AutoPackage's Ant tasks in a jar of their own that plugin.xml names, off the bundle's class path: the
# IDE's Ant runner loads them with its own Ant classes, they reach the bundle's other classes through it
B=$P/jp.co.tellatro.hypas.AutoPackage
mkdir -p "$B/ant_tasks" && jar cf "$B/ant_tasks/tasks.jar" -C "$C" jp/co/tellatro/hypas/AutoPackage/task
rm -r "$B/jp/co/tellatro/hypas/AutoPackage/task"
# core's lib: the packaging library (with zip4j, its stand-ins and resources), SNMP4J, codec, Derby
L=$P/jp.co.tellatro.hypas.core/lib T=$IDE/packagingTool
mkdir -p "$L" && rm -rf "$T" && mkdir -p "$T"
(cd "$C" && cp -r --parents jp/co/tellatro/packagingTool jp/co/tellatro/rsa jp/archive resource \
	error_icon.gif install_pkg.png install_pkg_large.png "$T"/)
(cd "$T" && unzip -q -o "$IDE/lib/zip4j-2.11.5.jar" 'net/*' && jar cf "$L/packagingTool.jar" .)
cp "$IDE/lib/snmp4j-3.8.2.jar" "$L/snmp4j.jar" && cp "$IDE/lib/commons-codec-1.17.1.jar" "$L/commons-codec.jar"
for j in derby derbyshared derbytools; do cp "$IDE/lib/$j-10.16.1.1.jar" "$L/$j.jar"; done
# JST JSP bundles that the sdk requires: the project's stand-ins
manifest() { # BUNDLE-FOLDER HEADER-LINES
	mkdir -p "$1/META-INF" && printf 'Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n%s\n' "$2" > "$1/META-INF/MANIFEST.MF"
}
mkdir -p "$P/org.eclipse.jst.jsp.core" "$P/org.eclipse.jst.jsp.ui"
(cd "$C" && cp -r --parents org/eclipse/jst/jsp/core "$P/org.eclipse.jst.jsp.core"/ && cp -r --parents org/eclipse/jst/jsp/ui "$P/org.eclipse.jst.jsp.ui"/)
manifest "$P/org.eclipse.jst.jsp.core" "Bundle-SymbolicName: org.eclipse.jst.jsp.core;singleton:=true
Bundle-Version: 1.0.0
Export-Package: org.eclipse.jst.jsp.core.internal.provisional.contenttype"
manifest "$P/org.eclipse.jst.jsp.ui" "Bundle-SymbolicName: org.eclipse.jst.jsp.ui;singleton:=true
Bundle-Version: 1.0.0
Require-Bundle: org.eclipse.wst.xml.ui,org.eclipse.wst.sse.ui,org.eclipse.ui.editors,org.eclipse.jface.text
Export-Package: org.eclipse.jst.jsp.ui"
# Ant as a bundle: Debian's ant.jar and ant-launcher.jar
A=$P/org.apache.ant
mkdir -p "$A/lib" && cp /usr/share/java/ant.jar /usr/share/java/ant-launcher.jar "$A/lib"/
manifest "$A" "Bundle-SymbolicName: org.apache.ant
Bundle-Version: $(unzip -p /usr/share/java/ant.jar META-INF/MANIFEST.MF | sed -n 's/^Implementation-Version: *\([0-9.]*\).*/\1/p' | head -1)
Bundle-ClassPath: lib/ant.jar,lib/ant-launcher.jar
Export-Package: $(for j in ant ant-launcher; do unzip -Z1 /usr/share/java/$j.jar; done | sed -n 's|/[^/]*\.class$||p' | sort -u | tr / . | paste -sd,)"

# config.ini: the framework (also PDE's target reads it here), every OSGi bundle Debian installed
# (less Debian's mislabelled SWT and what doesn't resolve there), the Central ones and the folder bundles
FW=$(ls /usr/lib/eclipse/plugins/org.eclipse.osgi_*.jar)
LAUNCHER=$(ls /usr/lib/eclipse/plugins/org.eclipse.equinox.launcher_*.jar)
list=()
for j in $(readlink -f /usr/share/java/*.jar | sort -u) "$IDE"/central/*.jar; do
	n=$(unzip -p "$j" META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r' | sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p')
	case "$n" in
	""|org.eclipse.osgi|org.eclipse.equinox.console|org.eclipse.jdt.junit4.runtime) continue;;
	org.eclipse.swt) [[ $j == $IDE/* ]] || continue;;
	org.eclipse.equinox.common|org.apache.felix.scr|org.eclipse.equinox.event) j="$j@2:start";;
	org.eclipse.core.runtime) j="$j@start";;
	org.eclipse.jdt.debug) # Debian's names a jdimodel.jar in its Bundle-ClassPath, the classes lie at its root
		cp "$j" "$IDE/lib/" && j=$IDE/lib/$(basename "$j") && echo "Bundle-ClassPath: ." > "$IDE/lib/cp.mf" \
			&& jar ufm "$j" "$IDE/lib/cp.mf" 2> /dev/null;;
	esac
	list+=("reference:file:$j")
done
for b in "$P"/*/META-INF; do list+=("reference:file:${b%/META-INF}"); done
mkdir -p "$IDE/configuration"
{
	echo "osgi.bundles=$(IFS=,; echo "${list[*]}" | sed 's/:/\\:/g')"
	echo "osgi.bundles.defaultStartLevel=4"
	echo "osgi.framework=file:$FW" | sed 's/:/\\:/g'
} > "$IDE/configuration/config.ini"

run() {
	java -jar "$LAUNCHER" -os linux -ws gtk -arch "$ARCH" \
		-configuration "$IDE/configuration" -data "$WS" -consoleLog -nosplash -clean "$@"
}
if [ $# -ge 2 ]; then
	run -application org.eclipse.ant.core.antRunner -buildfile "$(readlink -f "$2")" "${@:3}"
else
	run -application org.eclipse.ui.ide.workbench
fi

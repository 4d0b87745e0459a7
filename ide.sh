#!/usr/bin/env bash
# Builds the plug-in, lays out an Eclipse 4.26 IDE around it in target/eclipse and starts it.
#   bash ide.sh start   starts the IDE (on $DISPLAY, or under Xvfb when there is none)
#   bash ide.sh test    runs every test inside the IDE; fails unless all pass
#   bash ide.sh install installs the Debian packages only
set -euo pipefail
cd "$(dirname "$0")"
top=$(pwd)
eclipse=$top/target/eclipse
# The folder name that the actions compute (see SimuAction).
plugin=$eclipse/plugins/CD++Builder_1.1.0

packages="libeclipse-ui-ide-application-java libeclipse-ui-ide-java libeclipse-ui-editors-java
libeclipse-ui-navigator-resources-java libeclipse-e4-ui-swt-gtk-java libeclipse-e4-ui-css-swt-theme-java
libeclipse-ui-themes-java libeclipse-emf-ecore-change-java libequinox-launcher-java libequinox-event-java
libfelix-scr-java libbatik-java libcommons-jxpath-java libservlet-api-java libxml-commons-external-java
libatinject-jsr330-api-java libgeronimo-annotation-1.3-spec-java libicu4j-java libjna-java
libjna-platform-java libxz-java libgtk-3-0 xvfb make g++"
if ! dpkg -s $packages >/dev/null 2>&1; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $packages >/dev/null
fi
[ "${1:-}" = install ] && exit 0

mvn -q -B package
rm -rf "$eclipse"
mkdir -p "$eclipse/plugins" "$eclipse/configuration" "$eclipse/workspace"

for b in osgi equinox.launcher equinox.common equinox.registry equinox.preferences equinox.app equinox.event \
  equinox.bidi equinox.security equinox.p2.core equinox.p2.metadata equinox.p2.engine equinox.p2.repository \
  equinox.p2.artifact.repository equinox.p2.metadata.repository equinox.p2.jarprocessor core.runtime core.jobs \
  core.contenttype core.commands core.expressions core.filesystem core.resources core.filebuffers core.net \
  core.databinding core.databinding.observable core.databinding.property emf.common emf.ecore emf.ecore.xmi \
  emf.ecore.change e4.core.contexts e4.core.di e4.core.di.annotations e4.core.di.extensions \
  e4.core.di.extensions.supplier e4.core.services e4.core.commands e4.emf.xpath e4.ui.model.workbench e4.ui.di \
  e4.ui.services e4.ui.bindings e4.ui.css.core e4.ui.css.swt e4.ui.css.swt.theme e4.ui.swt.gtk e4.ui.widgets \
  e4.ui.dialogs e4.ui.workbench e4.ui.workbench.swt e4.ui.workbench.renderers.swt e4.ui.workbench.addons.swt \
  e4.ui.workbench3 e4.ui.ide jface jface.text jface.databinding jface.notifications text ui ui.workbench \
  ui.workbench.texteditor ui.editors ui.forms ui.views ui.views.properties.tabbed ui.navigator \
  ui.navigator.resources ui.ide ui.ide.application ui.themes urischeme help compare compare.core team.core \
  team.ui ltk.core.refactoring ltk.ui.refactoring; do
  cp -L /usr/lib/eclipse/plugins/org.eclipse.${b}_[0-9]*.jar "$eclipse/plugins/"
done
for j in atinject-jsr330-api geronimo-annotation-1.3-spec icu4j jna jna-platform xz batik-css batik-util \
  batik-i18n batik-gui-util xml-apis-ext commons-jxpath org.apache.felix.scr servlet-api; do
  cp -L /usr/share/java/$j.jar "$eclipse/plugins/"
done
arch=$(java -XshowSettings:properties -version 2>&1 | sed -n 's/ *os.arch = //p')
[ "$arch" = amd64 ] && arch=x86_64
for a in org.eclipse.platform:org.eclipse.swt:3.122.0 org.eclipse.platform:org.eclipse.swt.gtk.linux.$arch:3.122.0 \
  org.osgi:org.osgi.service.prefs:1.1.2 org.osgi:org.osgi.service.event:1.4.1 org.osgi:org.osgi.util.promise:1.2.0 \
  org.osgi:org.osgi.util.function:1.2.0 org.bouncycastle:bcprov-jdk18on:1.72 org.bouncycastle:bcpg-jdk18on:1.72; do
  mvn -q -B dependency:copy -Dartifact=$a -DoutputDirectory="$eclipse/plugins"
done

# The plug-in, unpacked, with the stand-ins of its tool folders.
mkdir -p "$plugin"
cp -r target/classes/. "$plugin/"
cp -r META-INF "$plugin/"
cp -r stubs/internal stubs/DEVSview stubs/GGAD DevsRegression "$plugin/"
g++ -O1 -o "$plugin/internal/simuOrig.exe" stubs/internal/main.cpp
# The outside Java programs' stand-ins, each a jar in its folder: <folder> <jar> <source>.
standin() {
  rm -rf "target/$2" && javac -d "target/$2" "$3" && mkdir -p "$plugin/$1" && jar cf "$plugin/$1/$2.jar" -C "target/$2" .
}
standin SimServiceGUI SimServiceGUI stubs/SimServiceGUI/ca/gc/nrc/iit/pds/appgui/simulation/Client.java
standin cdmodelerFull CDModeler stubs/cdmodelerFull/gui/MainDEVS.java

bundles=$(cd "$eclipse/plugins" && ls *.jar | grep -v -e '^org.eclipse.osgi_' -e launcher | while read -r j; do
  case $j in
    org.eclipse.equinox.common_*|org.apache.felix.scr*|org.eclipse.equinox.event_*) echo "reference:file:$eclipse/plugins/$j@2:start" ;;
    org.eclipse.core.runtime_*) echo "reference:file:$eclipse/plugins/$j@start" ;;
    *) echo "reference:file:$eclipse/plugins/$j" ;;
  esac
done | paste -sd,)
bundles="$bundles,reference:file:$plugin/"

if [ "${1:-}" = test ]; then
  # The tests: a fragment of the plug-in whose startup extension runs them in the IDE.
  tests=$top/target/test-fragment
  rm -rf "$tests"; mkdir -p "$tests"
  cp -r target/test-classes/. src/test/bundle/. "$tests/"
  bundles="$bundles,reference:file:$tests/"
fi
cat > "$eclipse/configuration/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
osgi.checkConfiguration=true
INI

if [ -z "${DISPLAY:-}" ]; then
  Xvfb :42 -screen 0 1280x1024x24 >/dev/null 2>&1 &
  trap "kill $!" EXIT
  export DISPLAY=:42
  sleep 2
fi
export PATH=$top/stubs:$PATH
# No session bus here: GTK keeps its settings in memory and skips the accessibility bus.
export GSETTINGS_BACKEND=memory NO_AT_BRIDGE=1
launch() {
  cd "$eclipse"
  java -jar "$eclipse"/plugins/org.eclipse.equinox.launcher_*.jar -clean -consoleLog -nosplash \
    -configuration "$eclipse/configuration" -data "$eclipse/workspace"
}
if [ "${1:-}" = test ]; then
  launch 2>&1 | tee "$top/target/test.log"
  grep -Eq '^[1-9][0-9]* passed, 0 failed$' "$top/target/test.log"
else
  launch
fi

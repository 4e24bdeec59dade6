#!/usr/bin/env bash
# Packages src/main/res with Debian's aapt so that every resource keeps the id that the committed
# R.java gives it: aapt lists the names that res defines, public.xml pins each to R.java's id, and
# the R that aapt then writes must agree with the committed one.
set -euo pipefail
cd "$(dirname "$0")"
FW=/usr/share/android-framework-res/framework-res.apk
R=src/main/java/com/alvebex/dope/R.java
T=target/aapt
rm -rf "$T"
mkdir -p "$T/names" "$T/gen" "$T/res"

# class.name=value, one a line, comments left out
entries() {
	sed 's|/\*.*\*/||; /\/\*/,/\*\//d' "$1" | tr -d ' \t\r\n' |
		sed -e 's/publicstaticfinalclass\([a-z]*\){/\n@\1\n/g' -e 's/;/;\n/g' |
		awk '/^@/ { c = substr($0, 2); next } /=/ { sub(/^.*publicstaticfinalint(\[\])?/, ""); sub(/;$/, ""); print c "." $0 }' |
		sort
}

aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res -I "$FW" -J "$T/names"
cp -r src/main/res/. "$T/res/"
entries "$R" > "$T/committed"
entries "$T/names/com/alvebex/dope/R.java" > "$T/defined"

# a style's XML name has dots where R.java has underscores
styles=$(cat src/main/res/values*/*.xml 2>/dev/null | grep -o '<style name="[^"]*"' | sed 's/<style name="//; s/"$//' || true)
{
	echo '<?xml version="1.0" encoding="utf-8"?>'
	echo '<resources>'
	grep -v '^styleable\.' "$T/defined" | cut -d= -f1 | while IFS=. read -r type name; do
		id=$(grep -m1 "^$type\.$name=" "$T/committed" | cut -d= -f2 || true)
		[ -n "$id" ] || { echo "aapt.sh: $type/$name is not in R.java" >&2; exit 1; }
		xml=$name
		if [ "$type" = style ]; then
			for s in $styles; do if [ "${s//./_}" = "$name" ]; then xml=$s; fi; done
		fi
		echo "	<public type=\"$type\" name=\"$xml\" id=\"$id\" />"
	done
	echo '</resources>'
} > "$T/res/values/public.xml"
{
	echo '<?xml version="1.0" encoding="utf-8"?>'
	echo '<resources>'
	{ grep '^id\.' "$T/defined" || true; } | cut -d= -f1 | cut -d. -f2 | sed 's/.*/	<item type="id" name="&" \/>/'
	echo '</resources>'
} > "$T/res/values/ids.xml"

aapt package -f -m -M src/main/AndroidManifest.xml -S "$T/res" -I "$FW" -J "$T/gen" -F "$T/app.apk"
entries "$T/gen/com/alvebex/dope/R.java" > "$T/built"
if ! diff=$(comm -23 "$T/built" "$T/committed") || [ -n "$diff" ]; then
	echo "aapt.sh: these ids differ from R.java:" >&2
	echo "$diff" >&2
	exit 1
fi

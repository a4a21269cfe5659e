#!/usr/bin/env bash
# Stand-in host (FML + Minecraft integrated server), not part of the mod: builds if needed, then
# runs a singleplayer console. Usage: ./start.sh [configDir] [--lang code]; commands are read from stdin.
set -e
args=()   # a relative configDir is taken from the caller's directory
while [ $# -gt 0 ]; do
    case "$1" in
        --lang) args+=("$1" "${2:-}"); shift; [ $# -gt 0 ] && shift ;;
        /*) args+=("$1"); shift ;;
        *) args+=("$PWD/$1"); shift ;;
    esac
done
cd "$(dirname "$0")"
if [ ! -f target/damageoverhaul-1.0.0.jar ] || [ ! -f stubs/target/damageoverhaul-stubs-1.0.0.jar ]; then
    mvn -q -DskipTests package
fi
exec java -Ddamageoverhaul.modJar=target/damageoverhaul-1.0.0.jar \
    -cp "stubs/target/damageoverhaul-stubs-1.0.0.jar:stubs/target/lib/*:target/damageoverhaul-1.0.0.jar" \
    standin.Start "${args[@]}"

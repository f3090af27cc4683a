cd "$(dirname "$0")/../.." && javac -d target/apcamera stubs/apcamera/src/*.java && exec java -cp target/apcamera ApCamera "$@"

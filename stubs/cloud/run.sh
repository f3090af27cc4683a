cd "$(dirname "$0")/../.." && javac -d target/cloud stubs/cloud/src/*.java && exec java -cp target/cloud CloudServer "${1:-18080}" stubs/cloud/seed.json

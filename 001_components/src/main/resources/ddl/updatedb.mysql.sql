Updates of the agent schema. Only the lines between "Version: N" and "EndVersion: N" of the
versions above the stored one are run, in file order; lines starting with // are skipped.
Each block ends by storing its version: update version set version = N;

package components.common.store;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StoreDDL {
    private DataStoreConfig storeConfig;

    StoreDDL(DataStoreConfig storeConfig) {
        this.storeConfig = storeConfig;
    }

    /**
     * Return SQL for database creation. The file containing the DB create statements
     * is named after the type of DB engine that has been configured, with ".sql" appended.
     * For the engine names, refer to DbEngineTypes.
     */
    public String[] getSchemaDDL() {
        String filename = "createdb.";

        // Example: HSQLEmbedded gives "createdb.hsqlembedded", which becomes "createdb.hsql.sql"
        // after the replace below.
        filename += DbEngineTypes.get(storeConfig.dbEngineType).name().toLowerCase();

        if (DbEngineTypes.get(storeConfig.dbEngineType).isEmbedded()) {
            filename = filename.replace("embedded", "");
        }
        filename += ".sql";
        String[] sql = {""};
        try {

            InputStream ddlStream = new FileInputStream(storeConfig.ddlPath + "/" + filename);
            StringBuilder sb = new StringBuilder();
            BufferedReader r = new BufferedReader(new InputStreamReader(ddlStream));

            String st = r.readLine();
            while (st != null) {
                // Non-empty lines are trimmed and joined with a single space, so a statement may
                // be split across lines.
                String line = st.trim();
                if (!line.isEmpty()) {
                    if (sb.length() > 0) {
                        sb.append(' ');
                    }
                    sb.append(line);
                }
                st = r.readLine();
            }
            r.close();

            // Statements are split on ";". A semicolon inside a string literal would also split
            // the statement.
            sql = sb.toString().split("\\;");
        } catch (IOException e) {
            // On a read error this returns {""}, a single empty statement, instead of throwing.
            e.printStackTrace();
        }

        return sql;
    }

    /**
     * Return SQL for database update. Returns all SQL inside the version blocks
     * (between a version-line and an endversion-line) whose version is newer than
     * the given one, skipping lines starting with "//".
     */
    public String[] getUpdateDDL(int version) {
        String filename = "updatedb.";

        filename += DbEngineTypes.get(storeConfig.dbEngineType).name().toLowerCase();

        if (DbEngineTypes.get(storeConfig.dbEngineType).isEmbedded()) {
            filename = filename.replace("embedded", "");
        }
        filename += ".sql";
        String[] sql = {""};
        try {
            File inFile = new File(storeConfig.ddlPath + "/" + filename);
            // A missing update file means there are no updates, and the result is {""}.
            if (!inFile.exists()) {
                return sql;
            }
            InputStream ddlStream = new FileInputStream(inFile);
            StringBuilder sb = new StringBuilder();
            BufferedReader r = new BufferedReader(new InputStreamReader(ddlStream));

            String st = r.readLine();
            int curVersion = 0;
            while (st != null) {
                if (st.matches("^Version: [0-9]*")) {
                    // Example: "Version: 7" sets curVersion to 7, and the lines that follow are
                    // kept only when 7 is greater than version. "Version: " with no digits also
                    // matches the regex but makes parseInt throw.
                    curVersion = Integer.parseInt(st.replace("Version: ", ""));
                    st = r.readLine();
                } else if (st.matches("^EndVersion: [0-9]*")) {
                    // Lines after an end marker get version 0, so they are never included.
                    curVersion = 0;
                    st = r.readLine();
                } else {
                    if (curVersion > version) {
                        if (!st.trim().startsWith("//")) {
                            if (sb.length() > 0) {
                                sb.append(' ');
                            }
                            sb.append(st.trim());
                        }
                    }
                    st = r.readLine();
                }
            }
            r.close();

            sql = sb.toString().split("\\;");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sql;
    }

}

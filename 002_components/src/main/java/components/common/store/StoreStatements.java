/*
 * Loads named SQL statements from "statements.<engine>.sql" in the DDL folder into a lower-cased
 * map, and serves them by name. loadStatements has to run before getStatement returns anything
 * other than "".
 */
package components.common.store;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StoreStatements {
    private DataStoreConfig storeConfig;
    /**
     * The name stops at the first "=", and the statement runs up to the last ";". With matches()
     * the ";" has to end the line: "getUser=SELECT * FROM u WHERE id=?;" gives the key "getuser"
     * and the statement "SELECT * FROM u WHERE id=?".
     */
    protected static final String SQL_ENTRY = "^(.*?)=(.*);";
    protected static final Pattern entryPattern = Pattern.compile(SQL_ENTRY);

    StoreStatements(DataStoreConfig storeConfig) {
        this.storeConfig = storeConfig;
    }

    private Map<String, String> statements = new HashMap<String, String>();

    public String getStatement(String name) {
        // Lookup ignores case. An unknown name returns "" rather than null.
        if (statements.containsKey(name.toLowerCase())) {
            return statements.get(name.toLowerCase());
        } else {
            return "";
        }
    }

    public void loadStatements() {
        String filename = "statements.";

        // HSQLEmbedded becomes "statements.hsql.sql" once "embedded" is removed. dbEngineType has
        // to be a valid ordinal, because get returns null otherwise.
        filename += DbEngineTypes.get(storeConfig.dbEngineType).name().toLowerCase();

        if (DbEngineTypes.get(storeConfig.dbEngineType).isEmbedded()) {
            filename = filename.replace("embedded", "");
        }
        filename += ".sql";
        List<String> sql = new ArrayList<String>();
        try {
            InputStream ddlStream = new FileInputStream(storeConfig.ddlPath + "/" + filename);
            BufferedReader r = new BufferedReader(new InputStreamReader(ddlStream));

            String st = r.readLine();
            while (st != null) {
                if (!st.trim().isEmpty()) {
                    sql.add(st);
                }
                st = r.readLine();
            }
            r.close();

            for (String stm : sql) {
                Matcher matcher = entryPattern.matcher(stm);
                // Lines that do not match the pattern are dropped without notice. When a name
                // appears twice, the later line replaces the earlier one.
                if (matcher.matches()) {
                    statements.put(matcher.group(1).toLowerCase(), matcher.group(2));
                }
            }
        } catch (IOException e) {
            // If an IOException occurs, the stack trace is printed and the map is left as it was.
            e.printStackTrace();
        }
    }
}

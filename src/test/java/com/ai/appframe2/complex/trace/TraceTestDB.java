/*
 * Static helpers over a local MariaDB test database in Oracle SQL mode. Each helper opens its own
 * connection and closes it in finally, so no connection outlives a call. createSchema runs the
 * bundled schema script statement by statement; update and rows give tests plain JDBC writes and
 * reads to check what the code under test stored.
 */
package com.ai.appframe2.complex.trace;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/** The MariaDB test database of the trace and cache refresh log tests: the shipped schema, plain JDBC reads. */
public final class TraceTestDB {
    /**
     * sql_mode=ORACLE makes this MariaDB session accept the Oracle-style statements and sequences
     * of the schema script.
     */
    public static final String URL = "jdbc:mariadb://127.0.0.1:3306/test?sessionVariables=sql_mode=ORACLE";

    private TraceTestDB() {
    }

    public static Connection connect() throws Exception {
        return DriverManager.getConnection(URL, "root", "");
    }

    /** drops and creates the tables and sequences of sql/mariadb_schema.sql */
    public static void createSchema() throws Exception {
        // Reads the script from the classpath; if the resource is absent, getResourceAsStream
        // gives null and the read fails.
        String sql = IOUtils.toString(TraceTestDB.class.getClassLoader().getResourceAsStream("sql/mariadb_schema.sql"), "UTF-8");
        // Whole-line "--" comments are removed before the split, so a semicolon inside such a
        // comment cannot cut a statement; the split then breaks on every remaining semicolon.
        String[] parts = sql.replaceAll("(?m)^--.*$", "").split(";");
        Connection conn = connect();
        try {
            Statement st = conn.createStatement();
            for (int i = 0; i < parts.length; i++) {
                // Skips the empty or blank pieces, such as the one after the final semicolon.
                if (parts[i].trim().length() > 0) {
                    st.execute(parts[i]);
                }
            }
        } finally {
            conn.close();
        }
    }

    public static void update(String sql, String arg) throws Exception {
        Connection conn = connect();
        try {
            PreparedStatement ps = conn.prepareStatement(sql);
            // The sql must hold a ? placeholder at index 1, and arg is bound to it as a string.
            ps.setString(1, arg);
            ps.executeUpdate();
        } finally {
            conn.close();
        }
    }

    /** the rows of the query, each a String[] of its columns */
    public static List rows(String sql) throws Exception {
        Connection conn = connect();
        try {
            ResultSet rs = conn.createStatement().executeQuery(sql);
            List rows = new ArrayList();
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                String[] row = new String[n];
                for (int i = 0; i < n; i++) {
                    // JDBC columns start at 1, so column i+1 fills slot i; SQL NULL becomes null
                    // in the array.
                    row[i] = rs.getString(i + 1);
                }
                rows.add(row);
            }
            return rows;
        } finally {
            conn.close();
        }
    }
}

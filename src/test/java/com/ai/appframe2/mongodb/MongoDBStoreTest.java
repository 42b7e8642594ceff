/*
 * Exercises the MongoDB data store, data source, JDBC-style statements and id generator against an
 * in-memory MongoDB server bound to a free local port. startServer must run before any framework
 * lookup. It rewrites the PORT placeholder in the bundled appframe.xml, points the appframe.xml
 * and appframe.aiconfig system properties at the result, and only then builds the data source. All
 * tests share the one server, the static connection and the static store, and they check outcomes
 * by reading collections directly through the driver. Seeded data is left in place except in the
 * transaction test, so counts are taken on collections that no other test writes.
 */
package com.ai.appframe2.mongodb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.bo.ObjectTypeNull;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.complex.xml.XMLHelper;
import com.ai.appframe2.complex.xml.cfg.defaults.Pool;
import com.ai.appframe2.mongodb.connection.MongoDBConnection;
import com.ai.appframe2.mongodb.datasource.impl.MongoDBDataSourceImpl;
import com.ai.appframe2.mongodb.datastore.impl.MongoDBDataStoreImpl;
import com.ai.appframe2.mongodb.id.generator.MongoDBIdGeneratorImpl;
import com.ai.appframe2.mongodb.resultset.MongoDBResultSet;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.DuplicateKeyException;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.File;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MongoDB store over mongo-java-server 1.41.0 started in this JVM.
 */
public class MongoDBStoreTest {
    /**
     * Shared by every test and shut down once after the class.
     */
    private static MongoServer server;
    private static MongoDBDataSourceImpl dataSource;
    private static Connection conn;
    private static final MongoDBDataStoreImpl store = new MongoDBDataStoreImpl();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new MongoServer(new MemoryBackend());
        // Port 0 lets the operating system pick a free port, which is read back through
        // getLocalAddress.
        server.bind("127.0.0.1", 0);
        InetSocketAddress address = server.getLocalAddress();
        String xml = IOUtils.toString(MongoDBStoreTest.class.getResourceAsStream("/mongo/appframe.xml"), StandardCharsets.UTF_8)
                .replace("PORT", String.valueOf(address.getPort()));
        File file = File.createTempFile("appframe-mongo", ".xml");
        file.deleteOnExit();
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        // Set before the data source is constructed, because its constructor reads the pool
        // configuration.
        System.setProperty("appframe.xml", file.getAbsolutePath());
        System.setProperty("appframe.aiconfig", "mongo/AIConfig.xml");
        dataSource = new MongoDBDataSourceImpl();
        // "mongo" is the primary pool, as asserted in testPoolsAndConnections; most tests use this
        // one connection.
        conn = dataSource.getConnectionFromDataSource("mongo");
    }

    @AfterClass
    public static void stopServer() {
        server.shutdownNow();
    }

    private static ObjectType type(String name) throws Exception {
        return ServiceManager.getObjectTypeFactory().getInstance("com.ai.appframe2.mongodb." + name);
    }

    private static DBCollection collection(String name) {
        // Reaches under the JDBC Connection to the driver's DB, so documents can be seeded or read
        // without going through the store.
        return ((MongoDBConnection) conn).getMongoDatabase().getCollection(name);
    }

    /**
     * Builds an unsaved container with Long values, so that lookups such as ID 1L match what the
     * store writes.
     */
    private static DataContainer person(ObjectType type, long id, String name, long age) {
        DataContainer dc = new DataContainer(type);
        dc.set("ID", Long.valueOf(id));
        dc.set("NAME", name);
        dc.set("AGE", Long.valueOf(age));
        return dc;
    }

    @Test
    public void testPoolsAndConnections() throws Exception {
        // The second pool maps to a different database name, appframe2 rather than appframe.
        DB db = ((MongoDBConnection) dataSource.getConnectionFromDataSource("mongo2")).getMongoDatabase();
        assertEquals("appframe2", db.getName());
        assertEquals("appframe", ((MongoDBConnection) conn).getMongoDatabase().getName());
        assertEquals("mongo", dataSource.getPrimaryDataSource());
        try {
            dataSource.getConnectionFromDataSource("nosuch");
            fail();
        } catch (Exception e) {
            assertEquals("get datasource of nosuch error.", e.getMessage());
        }
        // the pool beans are the ones the constructor reads: two primaries, then none
        Pool[] pools = XMLHelper.getInstance().getDefaults().getDatasource().getPools();
        // Each row holds the primary flags for the first two pools: "true"/"true" makes two
        // primaries, and "false"/null makes none. Both cases must make the constructor refuse.
        String[][] primaries = {{"true", "true"}, {"false", null}};
        for (int i = 0; i < primaries.length; i++) {
            pools[0].setPrimary(primaries[i][0]);
            pools[1].setPrimary(primaries[i][1]);
            try {
                new MongoDBDataSourceImpl();
                fail();
            } catch (Exception e) {
                assertEquals("There must be exactly one primary pool", e.getMessage());
            } finally {
                pools[0].setPrimary("true");
                pools[1].setPrimary(null);
            }
        }
    }

    @Test
    public void testSave() throws Exception {
        ObjectType type = type("MTPerson");
        DataContainer one = person(type, 1, "alice", 30);
        // A Timestamp of 1000 ms is expected to come back as a driver Date of the same instant.
        one.set("CREATE_DATE", new Timestamp(1000L));
        // Set on the container but expected to be left out of the stored document.
        one.set("AGE_GROUP", "30+");
        store.save(conn, one);
        // A successful save must move the container out of the new state.
        assertTrue(!one.isNew());
        DBObject doc = collection("MT_PERSON").findOne(new BasicDBObject("ID", 1L));
        assertEquals("alice", doc.get("NAME"));
        assertEquals(new Date(1000L), doc.get("CREATE_DATE"));
        assertTrue(!doc.containsField("AGE_GROUP"));

        store.saveBatch(conn, new DataContainerInterface[]{person(type, 2, "bob", 40), person(type, 3, "carol", 50)});
        // Two batched documents plus alice give three.
        assertEquals(3, collection("MT_PERSON").count());

        // The sequence, sysdate and the literal 12 are expected to become LOG_ID 1 and 2, a Date,
        // and the number 12.
        PreparedStatement ps = conn.prepareStatement(
                "insert into MT_LOG(LOG_ID,CREATE_DATE,MSG,CODE)values(MT_LOG$SEQ.nextval,sysdate,?,12)");
        ps.setString(1, "first");
        ps.execute();
        ps.setString(1, "second");
        ps.execute();
        // Sorting by LOG_ID fixes which document is first and which is second.
        List docs = collection("MT_LOG").find().sort(new BasicDBObject("LOG_ID", 1)).toArray();
        assertEquals(2, docs.size());
        assertEquals(1L, ((DBObject) docs.get(0)).get("LOG_ID"));
        assertEquals(2L, ((DBObject) docs.get(1)).get("LOG_ID"));
        assertTrue(((DBObject) docs.get(0)).get("CREATE_DATE") instanceof Date);
        assertEquals("second", ((DBObject) docs.get(1)).get("MSG"));
        // Read through Number because the test does not fix the stored numeric type.
        assertEquals(12, ((Number) ((DBObject) docs.get(1)).get("CODE")).intValue());

        // A container over ObjectTypeNull must be refused; only the message fragment is checked.
        DataContainer nullBo = new DataContainer(new ObjectTypeNull());
        nullBo.set("X", "y");
        try {
            store.save(conn, nullBo);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("cannot be saved"));
        }
    }

    @Test
    public void testInTransaction() throws Exception {
        ServiceManager.getSession().startTransaction();
        try {
            // Uses the session's connection inside an open transaction, so the write and the
            // read-back go through a session-managed connection before commit.
            Connection tc = ServiceManager.getSession().getConnection("mongo");
            store.save(tc, person(type("MTPerson"), 9, "ted", 60));
            ResultSet rs = store.retrieve(tc, type("MTPerson"), new String[]{"NAME"}, "ID = 9", null, -1, -1, false, false, null);
            assertTrue(rs.next());
            assertEquals("ted", rs.getString("NAME"));
        } finally {
            ServiceManager.getSession().commitTransaction();
            // The removal keeps the MT_PERSON count of three in testSave valid whatever order the
            // tests run in.
            collection("MT_PERSON").remove(new BasicDBObject("ID", 9L));
        }
    }

    @Test
    public void testRetrieve() throws Exception {
        DBCollection c = collection("MT_STAFF");
        String[] names = {"ann", "ben", "bill", "cora", "dan", "dora"};
        for (int i = 0; i < names.length; i++) {
            // Six staff with IDs 1 to 6 and AGE 20 + 5·i: ann 20, ben 25, bill 30, cora 35, dan
            // 40, dora 45.
            c.insert(new BasicDBObject("ID", Long.valueOf(i + 1)).append("NAME", names[i]).append("AGE", Long.valueOf(20 + i * 5)));
        }
        ObjectType staff = type("MTStaff");
        // Named parameters for the conditions: :min is 25, :ids is 3, :pat is "b%".
        Map p = new HashMap();
        p.put("min", Long.valueOf(25));
        p.put("ids", Long.valueOf(3));
        p.put("pat", "b%");
        // Each case pairs a condition with the expected NAMEs in result order, joined by commas.
        // For example, "AGE < 35 and AGE >= :min" without ID 1 keeps ben (25) and bill (30).
        // mod(ID, 2) = 0 keeps IDs 2, 4 and 6, and 'b_n' matches ben only because _ stands for
        // exactly one character. 'an' with no wildcard must not match ann.
        String[][] cases = {
            {"ID = :ids", "bill"},
            {"ID != 1 and AGE < 35 and AGE >= :min", "ben,bill"},
            {"ID in (:ids , 4) order by AGE desc", "cora,bill"},
            {"ID not in (1, 2, 3) and NAME like 'd%' order by ID desc", "dora,dan"},
            {"NAME like :pat", "ben,bill"},
            {"AGE between 22 and 33", "ben,bill"},
            {"mod(ID, 2) = 0 order by ID", "ben,cora,dora"},
            {"AGE between 25 and 30", "ben,bill"},
            {"NAME like 'b_n'", "ben"},
            {"NAME like 'an'", ""},
            {"NAME = 'reunion'", ""},
        };
        for (int i = 0; i < cases.length; i++) {
            // Asking for DataContainer.class must also produce an array whose runtime type is
            // DataContainer[].
            DataContainerInterface[] dcs = store.retrieve(conn, DataContainer.class, staff, null, cases[i][0], p, -1, -1, false, false, null);
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < dcs.length; j++) {
                sb.append(j == 0 ? "" : ",").append(((DataContainer) dcs[j]).get("NAME"));
            }
            assertEquals(cases[i][0], cases[i][1], sb.toString());
            assertTrue(dcs instanceof DataContainer[]);
        }

        ResultSet rs = store.retrieve(conn, staff, new String[]{"NAME"}, "AGE >= :min order by AGE", p, -1, -1, false, false, null);
        assertTrue(rs.next());
        assertEquals("ben", rs.getString("NAME"));
        // Reading age in lower case, with 25 returned, shows column lookup ignores case and the
        // row carries AGE even though only NAME was requested.
        assertEquals(25, rs.getInt("age"));
        rs.close();

        DataContainer dc = new DataContainer(staff);
        // Fills the given container from the single match, dan with AGE 40, and marks it as not
        // new.
        store.retrieve(conn, dc, null, "NAME = 'dan'", null, false, false, null);
        assertEquals(Long.valueOf(40), dc.get("AGE"));
        assertTrue(!dc.isNew());

        Map q = new HashMap();
        q.put("name", "cora");
        // The raw-SQL form returns a MongoDBResultSet whose curObject is the current document; the
        // only match, cora, has ID 4.
        MongoDBResultSet set = (MongoDBResultSet) store.retrieve(conn, "select * from MT_STAFF where NAME = :name ", q);
        assertTrue(set.next());
        assertEquals(Long.valueOf(4), set.curObject().get("ID"));
        assertTrue(!set.next());
        // Covers a table alias and lower-case column names: age > 25 in descending order puts dora
        // (45) first.
        set = (MongoDBResultSet) store.retrieve(conn, "select * from MT_STAFF t where t.age > :min order by t.age desc", p);
        assertTrue(set.next());
        assertEquals("dora", set.curObject().get("NAME"));

        // custom-query BO: its documents live in the collection named by the MD5 of its SQL
        ObjectType query = type("MTStaffQuery");
        // For this query BO, getMapingEnty yields its SQL; hashing it with MD5Util names the
        // collection seeded below.
        String boSql = query.getMapingEnty();
        collection(MD5Util.md5(boSql)).insert(new BasicDBObject("NAME", "ben").append("AGE", Long.valueOf(25)));
        collection(MD5Util.md5(boSql)).insert(new BasicDBObject("NAME", "bill").append("AGE", Long.valueOf(30)));
        q.put("name", "bill");
        // With name set to bill, only one of the two seeded documents matches, and its AGE is 30.
        DataContainerInterface[] found = store.retrieve(conn, DataContainer.class, query, null, "NAME = :name", q, -1, -1, false, false, null);
        assertEquals(1, found.length);
        assertEquals(Long.valueOf(30), ((DataContainer) found[0]).get("AGE"));

        // OR conditions and joins must be refused with exactly these messages.
        String[][] refused = {{"select * from MT_STAFF where NAME = 'a' or AGE = 2", "or is unsupported."},
            {"select * from MT_STAFF M join MT_PERSON N on M.ID = N.ID", "join unsupported in mongodb."}};
        for (int i = 0; i < refused.length; i++) {
            try {
                store.retrieve(conn, refused[i][0], null);
                fail(refused[i][0]);
            } catch (Exception e) {
                assertEquals(refused[i][1], e.getMessage());
            }
        }
    }

    @Test
    public void testSysdateOnTheLeft() throws Exception {
        // ID 1 is due one second after the epoch and ID 2 is due a day ahead (86400000 ms), so
        // SYSDATE > DUE must select only ID 1.
        collection("MT_DUE").insert(new BasicDBObject("ID", 1L).append("DUE", new Date(1000L)));
        collection("MT_DUE").insert(new BasicDBObject("ID", 2L).append("DUE", new Date(System.currentTimeMillis() + 86400000L)));
        MongoDBResultSet set = (MongoDBResultSet) store.retrieve(conn, "select * from MT_DUE where SYSDATE > DUE", null);
        assertTrue(set.next());
        assertEquals(1L, set.curObject().get("ID"));
        assertTrue(!set.next());
    }

    @Test
    public void testWritesAreAcknowledgedAndBatchesCleared() throws Exception {
        collection("MT_DUP").insert(new BasicDBObject("_id", 1));
        try {
            // The duplicate _id must raise DuplicateKeyException, which an unacknowledged write
            // would not report.
            collection("MT_DUP").insert(new BasicDBObject("_id", 1));
            fail();
        } catch (DuplicateKeyException e) {
        }
        PreparedStatement ps = conn.prepareStatement("insert into MT_BATCH(NAME)values(?)");
        // An empty batch must insert nothing. The second executeBatch after the real batch must
        // not insert again, so the count stays 1 only if a batch is cleared once executed.
        ps.executeBatch();
        ps.setString(1, "x");
        ps.addBatch();
        ps.executeBatch();
        ps.executeBatch();
        assertEquals(1, collection("MT_BATCH").count());
    }

    @Test
    public void testIdGenerator() throws Exception {
        MongoDBIdGeneratorImpl gen = new MongoDBIdGeneratorImpl();
        for (int i = 1; i <= 3; i++) {
            // Each sequence name starts at 1 and goes up by one per call.
            assertEquals(new BigDecimal(i), gen.getNewId("mt_order"));
        }
        assertEquals(new BigDecimal(1), gen.getNewId(type("MTPerson")));
        // "MT_ORDER" continues at 4 after three "mt_order" calls, so sequence names are matched
        // without regard to case; MTPerson's own sequence starts at 1.
        assertEquals(new BigDecimal(4), gen.getNewId("MT_ORDER"));
        try {
            // Must be refused with a message that names ObjectTypeNull.
            gen.getNewId(new ObjectTypeNull());
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("ObjectTypeNull"));
        }
    }
}

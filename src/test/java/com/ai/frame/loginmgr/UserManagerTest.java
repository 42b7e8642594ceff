/*
 * Drives the login manager through AppUserManager. It registers users and finds them by serial id,
 * session id and code, logs out one user or a whole session, and counts login faults. It also
 * checks the log message for a null user, the errors from unimplemented methods, and the menu XML
 * tree. The login map is static, so it is cleared before each test.
 */
package com.ai.frame.loginmgr;

import static org.junit.Assert.*;

import com.ai.appframe2.common.SessionManager;
import com.ai.frame.loginmgr.AppUserManager.AppUser;
import com.ai.frame.loginmgr.AppUserManager.MenuItem;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class UserManagerTest
{
    static
    {
        System.setProperty("appframe.aiconfig", "login/AIConfig.xml");
    }

    private AppUserManager mgr = new AppUserManager();

    @Before
    public void noUsers()
    {
        // The map is a static field shared by every manager and test, so users left from an
        // earlier test would change the counts asserted below.
        AbstractUserManagerImpl.m_loginUserHashMap.clear();
    }

    @Test
    public void registersFindsAndLogsOutUsers() throws Exception
    {
        AppUser a = AppUserManager.user("A001", "S1");
        AppUser b = AppUserManager.user("B001", "S2");
        // b2 shares session id S2 with b, so logging out by S2 later must remove both of them.
        AppUser b2 = AppUserManager.user("B002", "S2");
        long before = System.currentTimeMillis();
        mgr.setLogined(a);
        mgr.setLogined(b);
        mgr.setLogined(b2);
        // Each serial gets the AppframeSerial_ prefix and is distinct per user. "AppframeSerial_0"
        // below is used as a serial that is not registered.
        assertTrue(a.getSerialID().startsWith("AppframeSerial_"));
        assertFalse(a.getSerialID().equals(b.getSerialID()));
        assertTrue(a.getLoginTime().getTime() >= before);
        assertSame(a, mgr.getLogedUsersBySerialID(a.getSerialID()));
        assertNull(mgr.getLogedUsersBySerialID("AppframeSerial_0"));
        assertSame(a, mgr.getLogedUsersBySessionID("S1"));
        assertNull(mgr.getLogedUsersBySessionID("S9"));
        assertEquals(3, mgr.getLogedUsers().length);
        assertTrue(mgr.isLoginedUser("B001"));
        assertFalse(mgr.isLoginedUser("C001"));

        // The user is made the session user so that loginOut can be shown to clear it as well.
        SessionManager.setUser(a);
        mgr.loginOut(a);
        assertNull(mgr.getLogedUsersBySerialID(a.getSerialID()));
        assertFalse(mgr.isLoginedUser("A001"));
        assertNull(SessionManager.getUser());

        // every user of the session goes, with the fault count kept under the session id
        mgr.addFaultTime("S2");
        mgr.loginOut("S2");
        assertEquals(0, mgr.getLogedUsers().length);
        // Logging out by session id also resets the fault count kept under that id: one fault was
        // added, and 0 is read back.
        assertEquals(0, mgr.getFaultTime("S2"));
    }

    @Test
    public void countsLoginFaultsPerUserKey()
    {
        mgr.addFaultTime("F001");
        mgr.addFaultTime("F001");
        mgr.addFaultTime("F002");
        // A null key throws nothing and reads back as 0, so null never gets a count.
        mgr.addFaultTime(null);
        assertEquals(2, mgr.getFaultTime("F001"));
        assertEquals(1, mgr.getFaultTime("F002"));
        assertEquals(0, mgr.getFaultTime("F003"));
        assertEquals(0, mgr.getFaultTime(null));
        // Clearing one key leaves the others alone: F001 drops from 2 to 0 while F002 stays at 1.
        mgr.clearFaultTime("F001");
        assertEquals(0, mgr.getFaultTime("F001"));
        assertEquals(1, mgr.getFaultTime("F002"));
    }

    @Test
    public void refusesNullUserAndAnswersNotImplemented() throws Exception
    {
        final List messages = new ArrayList();
        Handler handler = new Handler()
        {
            public void publish(LogRecord record)
            {
                messages.add(record.getMessage());
            }

            public void flush()
            {
            }

            public void close()
            {
            }
        };
        // The handler catches what the manager logs for a null user. It is removed in finally so
        // that it cannot collect messages in later tests.
        Logger logger = Logger.getLogger(AbstractUserManagerImpl.class.getName());
        logger.addHandler(handler);
        try
        {
            mgr.setLogined(null);
        }
        finally
        {
            logger.removeHandler(handler);
        }
        assertEquals(0, mgr.getLogedUsers().length);
        assertTrue(messages.contains("Cannot register a null user"));

        try
        {
            mgr.getGuestUser();
            fail();
        }
        catch (Exception ex)
        {
            assertEquals("Method getGuestUser() is not implemented", ex.getMessage());
        }
        try
        {
            // An anonymous subclass with no overrides, so getUserMenuXml reaches the base
            // getUserMenuNodeList and gets its not-implemented exception.
            new AbstractUserManagerImpl()
            {
            }.getUserMenuXml("A001", "M", 1);
            fail();
        }
        catch (Exception ex)
        {
            assertEquals("Method getUserMenuNodeList(String pStaffCode,String pFuncType,long domainId) is not implemented",
                    ex.getMessage());
        }
    }

    @Test
    public void buildsMenuTreeFromItemsInAnyOrder() throws Exception
    {
        // grandchild and children before their parents; 9 hangs under a parent that is not there
        long[][] items = { { 3, 2 }, { 2, 1 }, { 9, 8 }, { 5, 1 }, { 1, MenuRootNode.ROOT_ID }, { 4, MenuRootNode.ROOT_ID },
                { 6, 4 } };
        // Each pair is {id, parentId}.
        for (int i = 0; i < items.length; i++)
        {
            mgr.menu.add(new MenuItem(items[i][0], items[i][1]));
        }
        String xml = mgr.getUserMenuXml("A001", "M", 1);
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        // The document element takes MenuRootNode.ROOT_ID, the parent of items 1 and 4.
        assertEquals("" + MenuRootNode.ROOT_ID, root.getAttribute("id"));
        NodeList nodes = root.getElementsByTagName("FuncNode");
        // Six of the seven items appear, because 9 hangs under 8, which is not in the list, and is
        // dropped. Item 3 still lands under 2 and then 1, although it comes first.
        assertEquals(6, nodes.getLength());
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Element node = (Element) nodes.item(i);
            // Each FuncNode sits inside the element whose id is its parentId, whatever order the
            // items were given in.
            assertEquals(node.getAttribute("parentId"), ((Element) node.getParentNode()).getAttribute("id"));
            assertEquals("/f?id=" + node.getAttribute("id") + "&x=1", node.getAttribute("url"));
        }
    }
}

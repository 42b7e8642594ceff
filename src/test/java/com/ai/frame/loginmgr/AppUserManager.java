/*
 * Gives the login tests a concrete user manager, a factory for users and a menu item type. The
 * menu list is a plain field that tests fill with MenuItem objects before asking the inherited
 * code for the menu XML. Each item's name and URL are built from its id.
 */
package com.ai.frame.loginmgr;

import java.util.ArrayList;
import java.util.List;

/**
 * An application's user manager and user, as the login tests use them.
 */
public class AppUserManager extends AbstractUserManagerImpl
{
    /**
     * getUserMenuNodeList returns this same list for every staff code, function type and domain,
     * so tests add items to it directly.
     */
    List menu = new ArrayList();

    public List getUserMenuNodeList(String pStaffCode, String pFuncType, long domainId) throws Exception
    {
        return menu;
    }

    static AppUser user(String code, String sessionId) throws Exception
    {
        AppUser user = new AppUser();
        user.setCode(code);
        user.setName("name of " + code);
        user.setSessionID(sessionId);
        return user;
    }

    public static class AppUser extends AbstractUserInfoImpl
    {
    }

    public static class MenuItem implements MenuNodeInterface
    {
        long id;
        long parentId;

        MenuItem(long id, long parentId)
        {
            this.id = id;
            this.parentId = parentId;
        }

        public long getId()
        {
            return id;
        }

        public long getParentId()
        {
            return parentId;
        }

        public String getName()
        {
            return "m" + id;
        }

        public String getUrl()
        {
            // For example, id 5 gives "/f?id=5&x=1", which UserManagerTest compares with each
            // node's url attribute.
            return "/f?id=" + id + "&x=1";
        }
    }
}

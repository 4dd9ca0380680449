/*
 * Wraps one greenDAO Database and registers a single GroupsDao for the Groups entity, so
 * session-level calls on Groups objects are routed to that DAO.
 */
package com.valrinia.intelligenceschool.db;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO 会话，持有各表的 DAO
 */
public class DaoSession extends AbstractDaoSession {

    private final GroupsDao groupsDao;

    public DaoSession(Database db) {
        super(db);
        groupsDao = new GroupsDao(new DaoConfig(db, GroupsDao.class), this);
        registerDao(Groups.class, groupsDao);
    }

    public GroupsDao getGroupsDao() {
        return groupsDao;
    }
}

/*
 * Reads and writes the print settings table, where the type column separates ticket records from
 * label records. The Dao is taken from the registered database singleton at construction. Without
 * it, or on an SQL error, the getters return null and the writers return false.
 */
package com.zh.bt.scale.common.utils.ormlite.dao;

import com.j256.ormlite.dao.Dao;
import com.zh.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.zh.bt.scale.common.utils.ormlite.beans.OrmlitePrintInfo;

import java.sql.SQLException;
import java.util.List;

public class OrmlitePrintInfoDao {

    /**
     * Values stored in the type column; getTicketPrintInfo and getLabelPrintInfo filter on them.
     */
    public static final String TICKET_TYPE = "ticket";
    public static final String LABEL_TYPE = "label";
    private static final String TAG = "OrmlitePrintInfoDao";
    private OrmliteDatabaseHandler databaseHandler = null;
    private Dao<OrmlitePrintInfo, Integer> printInfoDaoOpe = null;

    public OrmlitePrintInfoDao() throws SQLException {
        databaseHandler = OrmliteDatabaseHandler.getInstance();
        if (databaseHandler != null) {
            printInfoDaoOpe = databaseHandler.getDao(OrmlitePrintInfo.class);
        }
    }

    /**
     * 获取小票单据打印信息
     *
     * @return 返回小票单据打印信息
     */
    public OrmlitePrintInfo getTicketPrintInfo() {
        try {
            if (printInfoDaoOpe != null) {
                // Only the first match is returned; the query has no ORDER BY, so if several rows
                // share this type the database decides which comes first.
                List<OrmlitePrintInfo> matchPrintInfos = printInfoDaoOpe.queryBuilder().where().eq("type", TICKET_TYPE).query();
                if (matchPrintInfos != null && matchPrintInfos.size() > 0) {
                    return matchPrintInfos.get(0);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取标签单据打印信息
     *
     * @return 返回标签单据打印信息
     */
    public OrmlitePrintInfo getLabelPrintInfo() {
        try {
            if (printInfoDaoOpe != null) {
                List<OrmlitePrintInfo> matchPrintInfos = printInfoDaoOpe.queryBuilder().where().eq("type", LABEL_TYPE).query();
                if (matchPrintInfos != null && matchPrintInfos.size() > 0) {
                    return matchPrintInfos.get(0);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 添加小票或标签单据打印信息
     *
     * @param printInfo 小票或标签单据打印信息
     * @return 返回结果（false：错误，true：添加信息成功）
     */
    public boolean printInfoAdd(OrmlitePrintInfo printInfo) {
        if (printInfo == null) return false;

        try {
            if (printInfoDaoOpe != null) {
                // Nothing checks for a stored record of the same type, so adding twice leaves two
                // rows and the getters return only one of them.
                printInfoDaoOpe.create(printInfo);
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 更新小票或标签单据打印信息
     *
     * @param printInfo 小票或标签单据打印信息
     * @return 返回结果（false：错误，true：更新信息成功）
     */
    public boolean printInfoUpdate(OrmlitePrintInfo printInfo) {
        if (printInfo == null) return false;

        try {
            if (printInfoDaoOpe != null) {
                // OrmLite matches the row by the entity's id field, so printInfo should be an
                // object returned by a getter or one already passed to printInfoAdd.
                printInfoDaoOpe.update(printInfo);
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

}

/*
 * Wraps the order-table Dao with insert, delete and time-range queries filtered by the id column.
 * Like the other wrappers, it takes its Dao from the registered database singleton at construction
 * and returns false, null or 0 when no Dao is available or an SQL error occurs. The paged query
 * uses raw SQL and maps result columns by position, while the count and grouping queries use the
 * query builder with the same half-open time range.
 */
package com.zh.bt.scale.common.utils.ormlite.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.zh.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.zh.bt.scale.common.utils.ormlite.beans.OrmliteOrder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OrmliteOrderDao {
    private static final String TAG = "OrmliteOrderDao";
    private OrmliteDatabaseHandler databaseHandler = null;
    private Dao<OrmliteOrder, Integer> orderDaoOpe = null;

    public OrmliteOrderDao() throws SQLException {
        databaseHandler = OrmliteDatabaseHandler.getInstance();
        if (databaseHandler != null) {
            orderDaoOpe = databaseHandler.getDao(OrmliteOrder.class);
        }
    }

    public void delAllData() {
        try {
            if (orderDaoOpe != null) {
                // Removes every row of orderTable in one raw statement; this name must match the
                // table the order entity maps to.
                orderDaoOpe.executeRaw("delete from orderTable");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加一张表单记录
     *
     * @param order 表单记录
     * @return 返回结果（false：错误，true：添加成功）
     */
    public boolean orderAdd(OrmliteOrder order) {
        if (order == null) return false;

        try {
            if (orderDaoOpe != null) {
                // True only means create returned without an SQLException.
                orderDaoOpe.create(order);
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除一张表单记录
     *
     * @param order 表单记录
     * @return 返回结果（false：错误，true：删除成功）
     */
    public boolean orderDelete(OrmliteOrder order) {
        if (order == null) return false;

        try {
            if (orderDaoOpe != null) {
                // OrmLite matches the row by the entity's id field, so order should come from a
                // query of this table.
                orderDaoOpe.delete(order);
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 根据一批表单记录删除对应的表单记录
     *
     * @param list 表单记录列表
     * @return 返回结果（false：错误，true：删除成功）
     */
    public boolean orderListDelete(List<OrmliteOrder> list) {
        if (list == null) return false;

        try {
            if (orderDaoOpe != null) {
                orderDaoOpe.delete(list);
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 根据一定的时间范围和设备ID分页查询所有的表单信息
     *
     * @param tsFrom   时间范围的开始值
     * @param tsTo     时间范围的结束值
     * @param pageSize 每页显示的表单个数
     * @param pageNum  当前页的页号
     * @param id       设备ID
     * @return 表单记录列表
     */
    public List<OrmliteOrder> queryOnTimeOrderTotalByPage(long tsFrom, long tsTo, int pageSize, int pageNum, String id) {
        //分页编号从0开始
        if (orderDaoOpe == null) return null;
        // Selects rows with the given id and tsFrom <= timestamp < tsTo, newest first; page
        // pageNum, counted from 0, starts at offset pageNum * pageSize. Example: pageSize 20 and
        // pageNum 2 give "limit 40,20", which returns rows 41 to 60.
        StringBuffer sql = new StringBuffer();
        sql.append("select ");
        sql.append("*");

        sql.append(" from ");
        sql.append("orderTable");
        sql.append(" where ");
        sql.append("id");
        sql.append("=");
        sql.append("?");
        sql.append(" and ");
        sql.append("timestamp");
        sql.append(">=");
        // tsFrom and tsTo are longs written into the text as numbers, while id is bound to the ?
        // placeholder by queryRaw.
        sql.append(tsFrom);
        sql.append(" and ");
        sql.append("timestamp");
        sql.append("<");
        sql.append(tsTo);
        sql.append(" order by ");
        sql.append("timestamp");
        sql.append(" desc ");
        sql.append("limit ");
        sql.append(pageNum * pageSize);
        sql.append(",");
        sql.append(pageSize);
        String pql = sql.toString();

        Dao<OrmliteOrder, Integer> dao = orderDaoOpe;
        if (dao != null) {
            GenericRawResults<String[]> results = null;
            try {
                results = dao.queryRaw(pql, id);
                if (results != null) {
                    List<OrmliteOrder> ret = new ArrayList<>();
                    // select * returns columns in table order, and each index assumes this layout:
                    // 0 date, 1 id, 2 name, 3 orderId, 4 recipient, 5 sender, 6 time, 7 timestamp,
                    // 8 unit, 9 weigher, 10 weight. Changing the entity's columns shifts these
                    // positions.
                    for (String[] resultArray : results.getResults()) {
                        OrmliteOrder order = new OrmliteOrder();
                        // The int and long parses throw NumberFormatException on a null or
                        // non-numeric cell; only SQLException is caught here, so that exception
                        // reaches the caller.
                        order.setOrderId(Integer.parseInt(resultArray[3]));
                        order.setName(resultArray[2]);
                        order.setSender(resultArray[5]);
                        order.setRecipient(resultArray[4]);
                        order.setWeigher(resultArray[9]);
                        order.setId(resultArray[1]);
                        order.setDate(resultArray[0]);
                        order.setTime(resultArray[6]);
                        order.setWeight(resultArray[10]);
                        order.setTimestamp(Long.parseLong(resultArray[7]));
                        order.setUnit(Integer.parseInt(resultArray[8]));
                        ret.add(order);
                    }
                    // No matching rows give an empty list; null is returned only on an error or
                    // when there is no Dao.
                    return ret;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 根据一定的时间范围和设备ID查询表单的个数
     *
     * @param tsFrom 时间范围的开始值
     * @param tsTo   时间范围的结束值
     * @param id     设备ID
     * @return 表单个数
     */
    public int queryShowOrdersCount(long tsFrom, long tsTo, String id) {//CountOf is real count
        try {
            if (orderDaoOpe != null) {
                // Applies the same id and time filter as the paged query, so its result is the
                // total behind the pages; the long count is cast to int.
                return (int) orderDaoOpe.queryBuilder().where().ge("timestamp", tsFrom).and().lt("timestamp", tsTo).and().eq("id", id).countOf();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 查询一定时间范围内的表单，按设备ID分组
     *
     * @param tsFrom 时间范围的开始值
     * @param tsTo   时间范围的结束值
     * @return 表单列表
     */
    public List<OrmliteOrder> groupShowDevice(long tsFrom, long tsTo) {
        try {
            if (orderDaoOpe != null) {
                // Grouping on id gives one row per distinct id within the range; the other fields
                // of each row come from whichever row SQLite picks for that group.
                return orderDaoOpe.queryBuilder().groupBy("id").where().ge("timestamp", tsFrom).and().lt("timestamp", tsTo).query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

}

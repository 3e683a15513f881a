/*
 * Wraps the device-table Dao with add, query, delete and rename operations, most of them keyed by
 * MAC address. The Dao is taken from the registered database singleton at construction; if none is
 * registered it stays null, and every method then returns its error value or does nothing. SQL
 * errors are printed and turned into the same fallback values; only the constructor lets an
 * SQLException escape.
 */
package com.zh.bt.scale.common.utils.ormlite.dao;

import com.j256.ormlite.dao.Dao;
import com.zh.bt.scale.common.utils.LogUtils;
import com.zh.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.zh.bt.scale.common.utils.ormlite.beans.OrmliteDev;

import java.sql.SQLException;
import java.util.List;

public class OrmliteDevDao {
    private static final String TAG = "OrmliteDevDao";
    private OrmliteDatabaseHandler databaseHandler = null;
    private Dao<OrmliteDev, Integer> devDaoOpe = null;

    public OrmliteDevDao() throws SQLException {
        // Only wrappers built after ormliteRegister get a working Dao; one built earlier stays
        // without a Dao even after registration.
        databaseHandler = OrmliteDatabaseHandler.getInstance();
        if (databaseHandler != null) {
            devDaoOpe = databaseHandler.getDao(OrmliteDev.class);
        }
    }

    /**
     * 根据设备MAC地址添加一个设备
     *
     * @param dev 设备信息
     * @return 返回添加状态（-1：错误，0：添加成功，1：设备重复）
     */
    public int addDevice(OrmliteDev dev) {
        if (dev == null) return -1;

        try {
            if (devDaoOpe != null) {
                // Duplicates are judged by macAddr alone, so a device with a new name but an
                // address already stored returns 1 and is not inserted.
                List<OrmliteDev> matchDevs = devDaoOpe.queryBuilder().where().eq("macAddr", dev.getMacAddr()).query();
                if (matchDevs != null && matchDevs.size() > 0) {
                    LogUtils.d(TAG, "添加设备失败，设备重复！");
                    return 1;
                } else {
                    // create inserts the row and fills in the generated id on dev.
                    devDaoOpe.create(dev);
                    return 0;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached on an SQL error or when no Dao is available; both are reported as -1.
        return -1;
    }

    /**
     * 查询所有的设备信息
     *
     * @return 返回所有设备的列表
     */
    public List<OrmliteDev> queryAllDevices() {
        try {
            if (devDaoOpe != null) {
                // An empty table gives an empty list; null means an SQL error or no Dao.
                return devDaoOpe.queryForAll();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据设备信息删除一个设备
     *
     * @param dev
     */
    public void deleteDevice(OrmliteDev dev) {
        try {
            if (dev != null && devDaoOpe != null) {
                // OrmLite deletes by the id field, so dev must carry the id of a stored row, for
                // example one taken from queryAllDevices.
                devDaoOpe.delete(dev);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * 根据设备列表删除这些设备
     *
     * @param listDev
     */
    public void deleteDeviceList(List<OrmliteDev> listDev) {
        try {
            if (listDev != null && devDaoOpe != null) {
                devDaoOpe.delete(listDev);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据设备地址删除一个设备信息
     *
     * @param deviceAddress
     */
    public void deleteDeviceForAddress(String deviceAddress) {
        try {
            if (devDaoOpe != null) {
                // Every row with this address is removed, not only the first one.
                List<OrmliteDev> matchDevs = devDaoOpe.queryBuilder().where().eq("macAddr", deviceAddress).query();
                devDaoOpe.delete(matchDevs);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据设备地址更新一个设备信息
     *
     * @param deviceAddress 设备地址
     * @param devName       设备名称
     * @return 返回结果 （-2：错误，-1：设备名称重复，0：名称修改成功）
     */
    public int updateDeviceForAddress(String deviceAddress, String devName) {
        try {
            if (devDaoOpe != null) {
                // The name check runs first: if a device with another MAC already uses devName, the
                // result is -1 even when deviceAddress is not stored. An unknown address returns
                // -2, the same value as an SQL error. Only the first row matching the address is
                // renamed.
                List<OrmliteDev> sameNameDevs = devDaoOpe.queryBuilder().where().ne("macAddr", deviceAddress).and().eq("devName", devName).query();
                if (sameNameDevs != null && sameNameDevs.size() > 0) {
                    LogUtils.d(TAG, "修改名称失败，设备名称已经存在！");
                    return -1;
                }
                List<OrmliteDev> matchDevs = devDaoOpe.queryBuilder().where().eq("macAddr", deviceAddress).query();
                if (matchDevs != null && matchDevs.size() > 0) {
                    OrmliteDev dev = matchDevs.get(0);
                    dev.setDevName(devName);
                    devDaoOpe.update(dev);
                    return 0;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -2;
    }

    /**
     * 根据设备地址判断设备是否存在
     *
     * @param deviceAddress 设备地址
     * @return 返回true or false
     */
    public boolean isExit(String deviceAddress) {
        try {
            if (devDaoOpe != null) {
                // Any number of matching rows counts as present; false is also returned on an SQL
                // error or when there is no Dao.
                List<OrmliteDev> matchDevs = devDaoOpe.queryBuilder().where().eq("macAddr", deviceAddress).query();
                if (matchDevs != null && matchDevs.size() > 0) {
                    return true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

}

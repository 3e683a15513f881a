package com.zh.bt.scale.common.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zh.bt.scale.R;
import com.zh.bt.scale.common.utils.ormlite.beans.OrmliteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import jxl.Sheet;
import jxl.Workbook;

@RunWith(RobolectricTestRunner.class)
public class ExcelOptUtilsTest {

    @Test
    public void exportWritesTitleRowAndOneRowPerOrder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getCacheDir(), "export");
        String path = ExcelOptUtils.exportOrderData(context,
                Arrays.asList(order("Scale A", "Rice", 0), order("Scale B", "Salt", 3)), dir.getPath(), "orders.xls");
        assertEquals(new File(dir, "orders.xls").getAbsolutePath(), path);

        Workbook workbook = Workbook.getWorkbook(new File(path));
        Sheet sheet = workbook.getSheet(0);
        assertEquals(3, sheet.getRows());
        assertEquals(context.getString(R.string.excel_dev_id), sheet.getCell(0, 0).getContents());
        assertEquals(context.getString(R.string.excel_recipient), sheet.getCell(6, 0).getContents());
        assertEquals("Scale B", sheet.getCell(0, 2).getContents());
        assertEquals("2026-01-01 10:00:00", sheet.getCell(1, 2).getContents());
        assertEquals("Salt", sheet.getCell(2, 2).getContents());
        assertEquals("1.5" + context.getString(R.string.unit_lb), sheet.getCell(3, 2).getContents());
        assertEquals("Cid", sheet.getCell(4, 2).getContents());
        assertEquals("Ann", sheet.getCell(5, 2).getContents());
        assertEquals("Bob", sheet.getCell(6, 2).getContents());
        workbook.close();
    }

    private static OrmliteOrder order(String device, String name, int unit) {
        OrmliteOrder order = new OrmliteOrder();
        order.setId(device);
        order.setName(name);
        order.setWeight("1.5");
        order.setUnit(unit);
        order.setWeigher("Cid");
        order.setSender("Ann");
        order.setRecipient("Bob");
        order.setDate("2026-01-01");
        order.setTime("10:00:00");
        return order;
    }
}

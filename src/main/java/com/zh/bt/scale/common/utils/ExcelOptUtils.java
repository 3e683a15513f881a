/*
 * Writes weighing orders to a new .xls workbook using the jxl library, with one header row and one
 * row per order. Column titles and unit names come from string resources, so the sheet follows the
 * app language.
 */
package com.zh.bt.scale.common.utils;

import android.content.Context;

import com.zh.bt.scale.R;
import com.zh.bt.scale.common.utils.ormlite.beans.OrmliteOrder;

import java.io.File;
import java.io.IOException;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Excel 导出
 */
public class ExcelOptUtils {

    /**
     * 导出订单到 dir/fileName（fileName 带后缀 .xls），返回文件路径
     */
    public static String exportOrderData(Context context, List<OrmliteOrder> orders, String dir, String fileName) throws IOException, WriteException {
        File dirFile = new File(dir);
        // Fails early with IOException when the folder neither exists nor can be created.
        if (!dirFile.exists() && !dirFile.mkdirs()) {
            throw new IOException("mkdirs fail : " + dir);
        }
        File file = new File(dirFile, fileName);

        // Nothing reaches the file until write() below; close() in the finally releases the
        // workbook even when adding a cell throws.
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        try {
            WritableSheet sheet = workbook.createSheet(context.getString(R.string.excel_name), 0);
            // Header titles in column order; the row loop below must fill columns 0 to 6 in this
            // same order.
            int[] titleIds = new int[]{R.string.excel_dev_id, R.string.excel_time, R.string.excel_cargo_name,
                    R.string.excel_weight, R.string.excel_weigher, R.string.excel_sender, R.string.excel_recipient};
            for (int i = 0; i < titleIds.length; i++) {
                sheet.addCell(new Label(i, 0, context.getString(titleIds[i])));
            }
            for (int i = 0; i < orders.size(); i++) {
                OrmliteOrder order = orders.get(i);
                // Row 0 holds the header, so order i lands on row i + 1; an empty list gives a
                // sheet with only the header.
                int row = i + 1;
                sheet.addCell(new Label(0, row, order.getId()));
                sheet.addCell(new Label(1, row, order.getDate() + " " + order.getTime()));
                sheet.addCell(new Label(2, row, order.getName()));
                // Weight text and unit name are joined with no space; for example, weight "12.5"
                // with unit 1 gives "12.5" followed by the unit_g string.
                sheet.addCell(new Label(3, row, order.getWeight() + getUnit(context, order.getUnit())));
                sheet.addCell(new Label(4, row, order.getWeigher()));
                sheet.addCell(new Label(5, row, order.getSender()));
                sheet.addCell(new Label(6, row, order.getRecipient()));
            }
            // write must run before close, which ends the workbook.
            workbook.write();
        } finally {
            workbook.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * unit codes: 0 kg, 1 g, 2 t, 3 lb, 4 oz; other codes give kg, as on the order screens
     */
    private static String getUnit(Context context, int unit) {
        switch (unit) {
            case 1:
                return context.getString(R.string.unit_g);
            case 2:
                return context.getString(R.string.unit_t);
            case 3:
                return context.getString(R.string.unit_lb);
            case 4:
                return context.getString(R.string.unit_oz);
            default:
                return context.getString(R.string.unit_kg);
        }
    }
}

/*
 * Formats weighing orders into plain-text receipts and labels for a Bluetooth printer, and sends
 * them through the DevicesConnectUtls singleton. newPrintOrderData and printLabel check that a
 * printer address is saved, that printing is not switched off and that the printer is online. They
 * then load a list of TextViewBean items, either a saved template from the database or a default
 * one. Each checked item first sends size and justification commands, then its text. Column layout
 * is done by padding with spaces, counted in GB2312 bytes against a 32-byte line. A receipt serial
 * number is kept in SPHelper preferences and shared by both receipt layouts.
 */
package com.zh.bt.scale.common.utils;

import android.content.Context;

import com.zh.bt.scale.R;
import com.zh.bt.scale.common.bean.TextViewBean;
import com.zh.bt.scale.common.constants.ScaleConstants;
import com.zh.bt.scale.common.utils.ormlite.beans.OrmliteOrder;
import com.zh.bt.scale.common.utils.ormlite.beans.OrmlitePrintInfo;
import com.zh.bt.scale.common.utils.ormlite.dao.OrmlitePrintInfoDao;
import com.zh.bt.scale.servies.DevicesConnectUtls;

import java.nio.charset.Charset;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.List;

public class PrintUtil {

    /**
     * Log tag used by every guard that finds the connection singleton missing.
     */
    private final static String TAG = "PrintUtil";

    /**
     * Used for preference access, string resources and every sendTextToPrintf call, so it must
     * stay valid as long as the instance is used.
     */
    private Context mContext;
    /**
     * Stays null until initInstance runs, so getInstance returns null before that and callers must
     * initialise first.
     */
    private static PrintUtil instance = null;

    // 预设指令集
    public static final byte[] BOLD = { 27, 69, 0x01 };
    public static final byte[] BOLD_CANCEL = { 27, 69, 0x00 };

    /**
     * Sent alone by openLabelPrinter; CLOSE_LABEL_PRINTER below is the matching command sent by
     * closeLabelPrinter.
     */
    public static final byte[] OPEN_LABEL_PRINTER = {29, 85, 0x01};
    public static final byte[] CLOSE_LABEL_PRINTER = {29, 85, 0x00};

    /**
     * Sent after every label's items in doPrintLabelText, even when the template is empty or
     * failed to load.
     */
    public static final byte[] LABEL_END = {29, 12};

    // 打印机打印宽度（字节长度）
    private static final int LINE_BYTE_SIZE = 32;

    /**
     * Counted in Java chars, not bytes, because the truncations use substring; five Chinese
     * characters are therefore 10 bytes wide.
     */
    private static final int LEFT_TEXT_MAX_LENGTH = 5;

    /**
     * Plain static accessor with no lazy creation; it returns whatever the last initInstance call
     * built.
     */
    public static PrintUtil getInstance() {
        return instance;
    }

    /**
     * Each call replaces the previous instance, so the context given last is the one all later
     * prints use.
     */
    public static void initInstance(Context context) {
        instance = new PrintUtil(context);
    }

    private PrintUtil(Context context) {
        this.mContext = context;
    }


    /**
     * 计算字符串的 GB2312 字节长度
     * @param message
     * @return 字节长度
     */
    private int getBytesLength(String message) {

        // GB2312 stores an ASCII char in 1 byte and a Chinese char in 2, so "ab" measures 2 and
        // two Chinese chars measure 4. String.getBytes writes an unmappable char as one
        // replacement byte, so it counts as 1.
        return message.getBytes(Charset.forName("GB2312")).length;
    }



    /**
     * 按照固定格式生成一行字符串
     * @param cargoName 货物标题
     * @param number 货物编号
     * @param weight 货物重量
     * @return 固定格式的字符串
     */
    private String printThreeDataOnLift(String cargoName, String number, String weight) {
        // Builds a 32-byte row: a 12-byte name column, then number and weight pushed together to
        // the right across the remaining 20 bytes.
        StringBuilder sb = new StringBuilder();

        // Names longer than five chars are cut to five and given a two-dot marker, so a five-char
        // Chinese cut measures 10 + 2 = 12 bytes and fills the column with no padding.
        if (cargoName.length() > LEFT_TEXT_MAX_LENGTH) {
            cargoName = cargoName.substring(0, LEFT_TEXT_MAX_LENGTH) + "..";
        }

        int length1 = getBytesLength(cargoName);
        int length2 = getBytesLength(number);
        int length3 = getBytesLength(weight);

        sb.append(cargoName);

        // When the name already reaches 12 bytes the loop runs zero times, so no padding is added.
        for (int i = 0; i < (12 - length1); i++) {
            sb.append(" ");
        }

        sb.append(number);

        // Example: number "A1" (2 bytes) and weight "12.5kg" (6 bytes) get 20 - 8 = 12 spaces
        // between them, which puts the weight at the line's right edge.
        for (int i = 0; i < (20 - (length2 + length3)); i++) {

            sb.append(" ");
        }

        sb.append(weight);
        return sb.toString();
    }

    /**
     * 按照固定格式生成一行字符串
     * @param cargoName 货物标题
     * @param number 货物编号
     * @param weight 货物重量
     * @return 固定格式的字符串
     */
    private String printFourDataOnLift(String cargoName,String cargoEnName, String number, String weight, int leftTextMaxLength, int leftSecendTextMaxLength) {
        // Lays out four columns: the name padded to leftTextMaxLength bytes, the second name
        // padded to leftSecendTextMaxLength bytes, then number and weight right-aligned in the
        // rest of the 32 bytes. Unlike the three-column variant, the cut name gets no dot marker.
        StringBuilder sb = new StringBuilder();

        if (cargoName.length() > LEFT_TEXT_MAX_LENGTH) {
            cargoName = cargoName.substring(0, LEFT_TEXT_MAX_LENGTH);
        }

        int length1 = getBytesLength(cargoName);
        int length2 = getBytesLength(cargoEnName);
        int length3 = getBytesLength(number);
        int length4 = getBytesLength(weight);

        sb.append(cargoName);

        // Padding counts bytes, so a 2-char Chinese name (4 bytes) in an 8-byte column gets 4
        // spaces.
        for (int i = 0; i < (leftTextMaxLength - length1); i++) {
            sb.append(" ");
        }

        sb.append(cargoEnName);
        for (int i = 0; i < (leftSecendTextMaxLength - length2); i++) {
            sb.append(" ");
        }
        sb.append(number);

        // Example: columns 8 and 10 leave 32 - 18 = 14 bytes, and a 3-byte number plus a 5-byte
        // weight get 14 - 8 = 6 spaces.
        for (int i = 0; i < (LINE_BYTE_SIZE - (leftTextMaxLength + leftSecendTextMaxLength) - (length3 + length4)); i++) {
            sb.append(" ");
        }

        sb.append(weight);
        return sb.toString();
    }

    /**
     * 按照固定格式生成一行字符串
     * @param cargoName 货物标题
     * @return 固定格式的字符串
     */
    private String printTwoDataOnLift(String cargoName, String cargoValue) {
        // Puts the name on the left and the value on the right of one 32-byte line. Callers pass
        // "" as the name when the title is hidden, which right-aligns the value alone. No newline
        // is added, so callers append it. A field the order lacks (null) prints as an empty value.
        StringBuilder sb = new StringBuilder();
        if (cargoValue == null) {
            cargoValue = "";
        }

        int length1 = getBytesLength(cargoName);
        int length2 = getBytesLength(cargoValue);

        sb.append(cargoName);

        // Example: an 8-byte title and a 7-byte value get 32 - 15 = 17 spaces, so the row fills
        // exactly 32 bytes. When both together exceed 32, no spaces are added and the row is
        // longer than the line.
        for (int i = 0; i < (LINE_BYTE_SIZE - (length1 + length2)); i++) {
            sb.append(" ");
        }

        sb.append(cargoValue);

        return sb.toString();
    }

    /**
     * 按照固定格式生成一行字符串
     * @param cargoName 货物标题
     * @return 固定格式的字符串
     */
    private String printTwoDataOnCenter(String cargoName, String cargoValue) {
        StringBuilder sb = new StringBuilder();

        // Starts the value at byte 24. A 10-byte name gets 14 spaces, and any name longer than 24
        // bytes is followed by just two spaces. The row ends with its own newline.
        int length1 = getBytesLength(cargoName);

        sb.append(cargoName);
        if (length1 > (24)) {
            sb.append(" ");
            sb.append(" ");
        } else {
            for (int i = 0; i < (24 - length1); i++) {
                sb.append(" ");
            }
        }


        sb.append(cargoValue);
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Same idea with the value starting at byte 16, for example 6 spaces after a 10-byte name.
     * When the name is 16 bytes or more, the loop adds nothing and the value follows it directly.
     */
    private String printTwoData(String cargoName, String cargoValue) {
        StringBuilder sb = new StringBuilder();

        int length1 = getBytesLength(cargoName);

        sb.append(cargoName);
        for (int i = 0; i < (16 - length1); i++) {
            sb.append(" ");
        }

        sb.append(cargoValue);
        sb.append("\n");
        return sb.toString();
    }

    /**
     * 居中打印一行字符串
     * @param cargoValue
     * @return
     */
    private String printOneDataOnCenter(String cargoValue) {
        StringBuilder sb = new StringBuilder();
        int length1 = getBytesLength(cargoValue);

        // Integer division rounds the left margin down: a 19-byte value gets (32 - 19) / 2 = 6
        // spaces. Text of 32 bytes or more gets no margin.
        for (int i = 0; i < ((LINE_BYTE_SIZE - length1) / 2); i++) {
            sb.append(" ");
        }
        sb.append(cargoValue);

        sb.append("\n");
        return sb.toString();
    }

    /**
     * 居右打印一行字符串
     * @param cargoValue
     * @return
     */
    private String printOneDataOnRight(String cargoValue) {
        StringBuilder sb = new StringBuilder();
        int length1 = getBytesLength(cargoValue);

        // Pads so the value ends at byte 32; a 19-byte value gets 13 spaces.
        for (int i = 0; i < (LINE_BYTE_SIZE - length1); i++) {
            sb.append(" ");
        }
        sb.append(cargoValue);

        sb.append("\n");
        return sb.toString();
    }

    /**
     * type 0 makes a serial-number item take the next number. Any other type prints the stored
     * number without advancing it, so that number can be printed again.
     */
    public void newPrintOrderData(int type, OrmliteOrder order) {
        if (DevicesConnectUtls.getInstance() == null) {
            LogUtils.e(TAG, "context or application is null!");
            return;
        }
        // A missing or empty saved printer address, a set stop flag or an offline printer ends the
        // call before any bytes are sent.
        String printAddress = (String)SPHelper.get(mContext, "bt_printf_address", null);

        boolean isStopPrint = (boolean) SPHelper.get(mContext, "is_stop_bt_print", false);
        if (ScaleUtil.isStringEmpty(printAddress) || isStopPrint || !DevicesConnectUtls.isPrintfOnline) return;

        List<TextViewBean> textViewBeans = null;
        OrmlitePrintInfo ormlitePrintInfo = null;
        // A saved template is stored as a serialized string and turned back into a list. When no
        // row exists, the default receipt list is used instead.
        try {
            ormlitePrintInfo = new OrmlitePrintInfoDao().getTicketPrintInfo();
            if (ormlitePrintInfo != null) {
                textViewBeans = (List<TextViewBean>) ScaleUtil.stringToObject(ormlitePrintInfo.getInfo());
            } else {
                textViewBeans = ScaleUtil.getDefBtPrintfList(mContext);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The printer is re-initialised before the first item, so every receipt starts from the
        // same state.
        DevicesConnectUtls.getInstance().sendCmdToPrintf(BtPrintCmdUtil.init_printer());

        // In the Russian locale the enterchinaese command is sent here and its quitchinaese pair
        // at the very end. Both go out only in that locale, so they stay matched.
        if (ScaleUtil.isRu(mContext)) {
            DevicesConnectUtls.getInstance().sendCmdToPrintf(BtPrintCmdUtil.enterchinaese());
        }

        // Items print in list order, and unchecked items are skipped entirely, including their
        // size and alignment commands.
        if (textViewBeans != null && textViewBeans.size() > 0) {
            for (TextViewBean bean : textViewBeans) {
                if (!bean.isCheck()) {
                    continue;
                }

                // The Chinese locale uses the compact one-row layout with padded columns; every
                // other locale prints each title and value on separate lines.
                if (ScaleUtil.isZh(mContext)) {
                    doPrintText(type, bean, order);
                } else {
                    doPrintTextOnSeparateLines(type, bean, order);
                }
            }
        }
        // Four line feeds are sent after the last item, whether or not any items printed.
        DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, "\n");
        DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, "\n");
        DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, "\n");
        DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, "\n");
        if (ScaleUtil.isRu(mContext)) {
            DevicesConnectUtls.getInstance().sendCmdToPrintf(BtPrintCmdUtil.quitchinaese());
        }
    }

    /**
     * Mirrors the receipt guard and init, but uses the label template and layout. This method does
     * not send OPEN_LABEL_PRINTER or CLOSE_LABEL_PRINTER; those come only from the separate public
     * methods.
     */
    public void printLabel(OrmliteOrder order) {
        if (DevicesConnectUtls.getInstance() == null) {
            LogUtils.e(TAG, "context or application is null!");
            return;
        }
        String printAddress = (String)SPHelper.get(mContext, "bt_printf_address", null);

        boolean isStopPrint = (boolean) SPHelper.get(mContext, "is_stop_bt_print", false);
        if (ScaleUtil.isStringEmpty(printAddress) || isStopPrint || !DevicesConnectUtls.isPrintfOnline) return;

        DevicesConnectUtls.getInstance().sendCmdToPrintf(BtPrintCmdUtil.init_printer());

        // With a null order, only the init command is sent, and LABEL_END is not sent either.
        if (order != null) {
            doPrintLabelText(order);
        }
    }

    private void doPrintLabelText(OrmliteOrder order) {
        List<TextViewBean> textViewBeans = null;
        try {
            // Uses the label template row, falling back to the default tag list when no row is
            // saved. A database error leaves the list null and prints only LABEL_END.
            OrmlitePrintInfo ormlitePrintInfo = new OrmlitePrintInfoDao().getLabelPrintInfo();
            if (ormlitePrintInfo != null) {
                textViewBeans = (List<TextViewBean>) ScaleUtil.stringToObject(ormlitePrintInfo.getInfo());
            } else {
                textViewBeans = ScaleUtil.getDefTagList(mContext);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (textViewBeans != null && textViewBeans.size() > 0) {
            for (TextViewBean bean : textViewBeans) {
                if (!bean.isCheck()) {
                    continue;
                }
                doPrintLabelItem(bean, order);
            }
        }

        DevicesConnectUtls.getInstance().sendCmdToPrintf(LABEL_END);
    }

    /**
     * Each label item sends its size and alignment commands before its text. Sizes and locations
     * other than 1 to 3 send no command.
     */
    private void doPrintLabelItem(TextViewBean bean, OrmliteOrder order) {
        if (order == null) {
            return;
        }

        // The justification command is sent and the text is also padded with spaces for centre and
        // right, so both mechanisms act on the same row.
        switch (bean.getSize()) {
            case 1:
                DevicesConnectUtls.getInstance().sendCmdToPrintf(BtPrintCmdUtil.normal_height());
                break;
            case 2:
                DevicesConnectUtls.getInstance().sendCmdToPrintf(BtPrintCmdUtil.double_height());
                break;
            case 3:
                DevicesConnectUtls.getInstance().sendCmdToPrintf(BtPrintCmdUtil.three_height());
                break;
        }
        switch (bean.getLocation()) {
            case 1:
                DevicesConnectUtls.getInstance().sendCmdToPrintf(BtPrintCmdUtil.justification_left());
                break;
            case 2:
                DevicesConnectUtls.getInstance().sendCmdToPrintf(BtPrintCmdUtil.justification_center());
                break;
            case 3:
                DevicesConnectUtls.getInstance().sendCmdToPrintf(BtPrintCmdUtil.justification_right());
                break;

        }

        // Item codes: 1 is the order name, 2 a blank line, 3 the weight, 4 the time and 100 the
        // item's own text. Other codes print nothing, although their size and alignment commands
        // have already been sent.
        switch (bean.getNumber()) {
            case 1:
                String printTitle = order.getName();
                // A null name ends this item after its commands were sent, so only the text is
                // dropped.
                if (printTitle == null) return;
                switch (bean.getLocation()) {
                    case 1:
                        DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, printTitle + "\n");
                        break;
                    case 2:
                        DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, printOneDataOnCenter(printTitle));
                        break;
                    case 3:
                        DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, printOneDataOnRight(printTitle));
                        break;
                }
                break;
            case 2:
                DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, " \n");
                break;
            case 3:
                // The weight row ignores location and is always sent unpadded, with no unit
                // appended.
                DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, mContext.getString(R.string.excel_weight) + ":  " + order.getWeight() + "\n");
                break;
            case 4:
                String timeStr = mContext.getString(R.string.excel_time) + "\uFF1A" +
                        TimeUlit.timeMillisToDateStr(order.getTimestamp(), ScaleConstants.TIME_ALL_FORMAT);

                switch (bean.getLocation()) {
                    case 1:
                        DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, timeStr + "\n");
                        break;
                    case 2:
                        DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, printOneDataOnCenter(timeStr));
                        break;
                    case 3:
                        DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, printOneDataOnRight(timeStr));
                        break;
                }
                break;
            // Free-text items print bean.getValue() from the template itself rather than order
            // data. A location other than 1 to 3 prints nothing.
            case 100:
                switch (bean.getLocation()) {
                    case 1:
                        String textValue = bean.getValue();
                        DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, textValue + "\n");
                        break;
                    case 2:
                        String textValueCenter = bean.getValue();
                        DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, printOneDataOnCenter(textValueCenter));
                        break;
                    case 3:
                        String textValueRight = bean.getValue();
                        DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, printOneDataOnRight(textValueRight));
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends only the one command, without the address, stop-flag or online checks that the print
     * methods make.
     */
    public void openLabelPrinter() {
        if (DevicesConnectUtls.getInstance() == null) {
            LogUtils.e(TAG, "context or application is null!");
            return;
        }
        DevicesConnectUtls.getInstance().sendCmdToPrintf(OPEN_LABEL_PRINTER);
    }

    public void closeLabelPrinter() {
        if (DevicesConnectUtls.getInstance() == null) {
            LogUtils.e(TAG, "context or application is null!");
            return;
        }
        DevicesConnectUtls.getInstance().sendCmdToPrintf(CLOSE_LABEL_PRINTER);
    }

    /**
     * Compact layout: most fields become one 32-byte row built by printTwoDataOnLift. When the
     * title is hidden, an empty title is passed, so the value alone is right-aligned.
     */
    private void doPrintText(int type, TextViewBean bean, OrmliteOrder order) {
        
        switch (bean.getSize()) {
            case 1:
                DevicesConnectUtls.getInstance().sendCmdToPrintf(BtPrintCmdUtil.normal_height());
                break;
            case 2:
                DevicesConnectUtls.getInstance().sendCmdToPrintf(BtPrintCmdUtil.double_height());
                break;
            case 3:
                DevicesConnectUtls.getInstance().sendCmdToPrintf(BtPrintCmdUtil.three_height());
                break;
        }
        switch (bean.getLocation()) {
            case 1:
                DevicesConnectUtls.getInstance().sendCmdToPrintf(BtPrintCmdUtil.justification_left());
                break;
            case 2:
                DevicesConnectUtls.getInstance().sendCmdToPrintf(BtPrintCmdUtil.justification_center());
                break;
            case 3:
                DevicesConnectUtls.getInstance().sendCmdToPrintf(BtPrintCmdUtil.justification_right());
                break;

        }

        // The serial number and its period marker are read for every item, but only the
        // serial-number case below uses them. The defaults are 1 and 0.
        int number = (int) SPHelper.get(mContext, "printNumberNow", 1);
        long numberTime = (long)SPHelper.get(mContext, "printNumberTime", 0l);
        switch (bean.getNumber()) {
            case 1:
                if (type == 0) {
                    // 每天重新开始计数，超过 999 后回到 1
                    try {
                        long nowTime = TimeUlit.getDateStartTime(System.currentTimeMillis());
                        // With the default period of 0, the very first print always resets.
                        // Example: on a new day the number is set to 0, incremented to 1 and
                        // stored together with the new period start.
                        if (nowTime > numberTime) {
                            numberTime = nowTime;
                            SPHelper.put(mContext, "printNumberTime", numberTime);
                            number = 0;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    number ++;
                    // Example: stored 999 in the same period becomes 1000 and is wrapped to 1, so
                    // printed numbers stay within 1 to 999.
                    if (number > 999) {
                        number = 1;
                    }
                    // The new number is saved before it is printed, so a send that fails still
                    // uses up that number.
                    SPHelper.put(mContext, "printNumberNow", number);
                }
                if (bean.isShowtitle()) {
                    DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, "\u6D41\u6C34\u53F7\uFF1A" + number + "\u53F7\n");
                } else {
                    DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, number + "\u53F7\n");
                }
                break;
            case 2:
                DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, "\n");
                break;
            case 3:
                String printTitle = mContext.getString(R.string.excel_cargo_name) + "\uFF1A";
                if (bean.isShowtitle()) {
                    DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, printTwoDataOnLift(printTitle, order.getName()) + "\n");
                } else {
                    DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, order.getName() + "\n");
                }
                break;
            case 4:
                String title = mContext.getString(R.string.excel_weight) + "\uFF1A";
                if (!bean.isShowtitle()) {
                    title = "";
                }
                String unit = "";
                // Unit codes 0 to 5 map to string resources. Any other code leaves the unit empty,
                // so the weight is followed only by a space.
                switch (order.getUnit()) {
                    case 0:
                        unit = mContext.getString(R.string.unit_kg);
                        break;
                    case 1:
                        unit = mContext.getString(R.string.unit_g);
                        break;
                    case 2:
                        unit = mContext.getString(R.string.unit_t);
                        break;
                    case 3:
                        unit = mContext.getString(R.string.unit_lb);
                        break;
                    case 4:
                        unit = mContext.getString(R.string.unit_oz);
                        break;
                    case 5:
                        unit = mContext.getString(R.string.unit_liang);
                        break;
                }
                // Example: weight 12.5 with unit 0 gives the value "12.5 " plus the kg string,
                // padded so it ends at byte 32 with the title on the left.
                DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, printTwoDataOnLift(title, order.getWeight() + " " + unit) + "\n");
                break;
            case 5:
                String weigher = mContext.getString(R.string.excel_weigher) + "\uFF1A";
                if (!bean.isShowtitle()) {
                    weigher = "";
                }
                DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, printTwoDataOnLift(weigher, order.getWeigher()) + "\n");
                break;
            case 6:
                if (bean.isShowtitle()) {
                    DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, printTwoDataOnLift(mContext.getString(R.string.excel_time) + "\uFF1A", TimeUlit.timeMillisToDateStr(order.getTimestamp(), ScaleConstants.TIME_ALL_FORMAT)) + "\n");
                } else {
                    DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, printTwoDataOnLift("", TimeUlit.timeMillisToDateStr(order.getTimestamp(), ScaleConstants.TIME_ALL_FORMAT)) + "\n");
                }

                break;
            case 7:
                // The separator row is a fixed string and is not built from LINE_BYTE_SIZE.
                DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, "--------------------------------\n");
                break;
            case 8:
                String devId =  mContext.getString(R.string.excel_dev_id) + "\uFF1A";
                if (!bean.isShowtitle()) {
                    devId = "";
                }
                DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, printTwoDataOnLift(devId, order.getId()) + "\n");
                break;
            case 9:
                String sender = mContext.getString(R.string.excel_sender) + "\uFF1A";
                if (!bean.isShowtitle()) {
                    sender = "";
                }
                DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, printTwoDataOnLift(sender, order.getSender()) + "\n");
                break;
            case 10:
                String  recipient = mContext.getString(R.string.excel_recipient) + "\uFF1A";
                if (!bean.isShowtitle()) {
                    recipient = "";
                }
                DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, printTwoDataOnLift(recipient, order.getRecipient()) + "\n");
                break;
            case 100:
                if (bean.isShowtitle()) {
                    DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, bean.getText() + "\uFF1A" + bean.getValue() + "\n");
                } else {
                    DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, bean.getValue() + "\n");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Non-Chinese layout: the title goes on its own line and the value on the next, followed by a
     * blank line. No padding helpers are used, so placement depends only on the justification
     * command sent above.
     */
    private void doPrintTextOnSeparateLines(int type, TextViewBean bean, OrmliteOrder order) {
        switch (bean.getSize()) {
            case 1:
                DevicesConnectUtls.getInstance().sendCmdToPrintf(BtPrintCmdUtil.normal_height());
                break;
            case 2:
                DevicesConnectUtls.getInstance().sendCmdToPrintf(BtPrintCmdUtil.double_height());
                break;
            case 3:
                DevicesConnectUtls.getInstance().sendCmdToPrintf(BtPrintCmdUtil.three_height());
                break;
        }
        switch (bean.getLocation()) {
            case 1:
                DevicesConnectUtls.getInstance().sendCmdToPrintf(BtPrintCmdUtil.justification_left());
                break;
            case 2:
                DevicesConnectUtls.getInstance().sendCmdToPrintf(BtPrintCmdUtil.justification_center());
                break;
            case 3:
                DevicesConnectUtls.getInstance().sendCmdToPrintf(BtPrintCmdUtil.justification_right());
                break;

        }

        int number = (int) SPHelper.get(mContext, "printNumberNow", 1);
        long numberTime = (long)SPHelper.get(mContext, "printNumberTime", 0l);
        switch (bean.getNumber()) {
            case 1:
                // Same counter rules as the compact layout, sharing the same preference keys. A
                // receipt in either layout therefore advances one common sequence.
                if (type == 0) {
                    // 每天重新开始计数，超过 999 后回到 1
                    try {
                        long nowTime = TimeUlit.getDateStartTime(System.currentTimeMillis());
                        if (nowTime > numberTime) {
                            numberTime = nowTime;
                            SPHelper.put(mContext, "printNumberTime", numberTime);
                            number = 0;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    number ++;
                    if (number > 999) {
                        number = 1;
                    }
                    SPHelper.put(mContext, "printNumberNow", number);
                }
                // Always printed with the ASCII "NO." prefix; this path ignores the bean's
                // show-title flag.
                DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, "NO." + number + "\n");
                break;
            case 2:
                DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, "\n");
                break;
            case 3:
                String printTitle = mContext.getString(R.string.excel_cargo_name) + ":";
                if (bean.isShowtitle()) {
                    DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, printTitle + "\n");
                }
                // The value prints even when the title is hidden, and the extra newline leaves a
                // blank line between fields.
                DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, order.getName() +  "\n\n");
                break;
            case 4:
                String title = mContext.getString(R.string.excel_weight) + ":";
                if (bean.isShowtitle()) {
                    DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, title + "\n");
                }
                String unit = "";
                // Same unit mapping as the compact layout; unmatched codes again leave the unit
                // empty.
                switch (order.getUnit()) {
                    case 0:
                        unit = mContext.getString(R.string.unit_kg);
                        break;
                    case 1:
                        unit = mContext.getString(R.string.unit_g);
                        break;
                    case 2:
                        unit = mContext.getString(R.string.unit_t);
                        break;
                    case 3:
                        unit = mContext.getString(R.string.unit_lb);
                        break;
                    case 4:
                        unit = mContext.getString(R.string.unit_oz);
                        break;
                    case 5:
                        unit = mContext.getString(R.string.unit_liang);
                        break;
                }
                DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, order.getWeight() + " " + unit + "\n\n");
                break;
            case 5:
                String weigher = mContext.getString(R.string.excel_weigher) + ":";
                if (bean.isShowtitle()) {
                    DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, weigher + "\n");
                }
                DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, order.getWeigher() + "\n\n");

                break;
            case 6:
                if (bean.isShowtitle()) {
                    DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, mContext.getString(R.string.excel_time) + ":" + "\n");
                    DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, TimeUlit.timeMillisToDateStr(order.getTimestamp(), ScaleConstants.TIME_ALL_FORMAT) + "\n\n");
                } else {
                    DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, TimeUlit.timeMillisToDateStr(order.getTimestamp(), ScaleConstants.TIME_ALL_FORMAT) + "\n\n");
                }
                break;
            case 7:
                DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, "--------------------------------\n");
                break;
            case 8:
                String 	devId = mContext.getString(R.string.excel_dev_id) + ":";
                if (bean.isShowtitle()) {
                    DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, devId + "\n");
                }
                DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, order.getId() + "\n\n");
                break;
            case 9:
                String sender = mContext.getString(R.string.excel_sender) + ":";
                if (bean.isShowtitle()) {
                    DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, sender + "\n");
                }
                DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, order.getSender() + "\n\n");
                break;
            case 10:
                String  recipient = mContext.getString(R.string.excel_recipient) + ":";
                if (bean.isShowtitle()) {
                    DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, recipient + "\n");
                }
                DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, order.getRecipient() + "\n\n");
                break;
            // Free-text items print the template's label with an ASCII colon on one line and its
            // value beneath it.
            case 100:
                if (bean.isShowtitle()) {
                    DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, bean.getText() + ":\n");
                }
                DevicesConnectUtls.getInstance().sendTextToPrintf(mContext, bean.getValue() + "\n\n");
                break;
            default:
                break;
        }
    }

}

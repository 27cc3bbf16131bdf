/*
 * Builds the HTML pages and fragments the app shows in a web view, all as plain strings. Full
 * documents get a head with the shared stylesheet and inline scripts; body fragments cover the
 * banner, menu grid, story cards, play list, downloads, listening history, favourites, payment
 * records and the about box. Fragment builders read rows from Config.Child or Config.Child_
 * cursors, or from PlayConfig lists, and turn each row into table markup whose links use a
 * "prefix::value" scheme such as class::, play::, down:: or d_fileid::. The element ids the
 * fragments write (headImg, hdImage, hdImgP, hid<i>, open<i>, down<fileId>) are the ones the
 * generated scripts look up, so both sides must change together. Database errors are swallowed, so
 * a failed query yields whatever markup was built before it.
 */
package com.melnovio.config;

import android.content.Context;
import android.database.Cursor;

import com.garnerel.childstorynew.R;

import java.math.BigDecimal;

public class Html {

    /**
     * Supplies localized text through getString for titles, labels and the language folder used in
     * asset paths; every builder that reads resources needs it set by the constructor.
     */
    Context context;

    public Html(Context context) {
        this.context = context;
    }

    /**
     * Wraps a body fragment into a complete page with a UTF-8 charset, a fixed non-zooming
     * viewport and the styles.css asset. isjava adds the banner and menu script from MakeJs.
     * LOAD_JS adds an onload handler calling changeImg, which only that script defines, so LOAD_JS
     * is meant to go together with isjava. html is inserted as is.
     */
    public String MakeHtml(String html, boolean LOAD_JS, boolean isjava) {
        String chtml = "<html>";
        chtml += "<head><meta charset=\"utf-8\"/>";
        chtml += "<meta name=\"viewport\" content=\"initial-scale=1.0;maximum-scale=1.0; user-scalable=0;\"/>";
        chtml += "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/html/styles.css\" ／>"; // 加载样式
        if (isjava) {
            chtml += MakeJs();
        }
        // The conditional yields either nothing or onload="changeImg();", so the first banner
        // image appears as soon as the page loads instead of after the first 3000 ms tick.
        chtml += "</head><body " + ((LOAD_JS) ? " onload=\"changeImg();\"" : "") + ">" + html + "</body></html>";

        return chtml;
    }

    /**
     * Returns two script blocks. The first drives menu buttons: ClickAndDone swaps an icon to its
     * "2.png" variant and navigates to the action, and after 500 ms endClick restores the original
     * name and clears the timer. The second rotates the top banner using the hidden inputs from
     * MakeHidden and the elements from MakeTop or MakeTop2.
     */
    public String MakeJs() {
        String js = "<script type=\"text/javascript\" language=\"javascript\"> ";
        js += "var timer2;";
        js += "function ClickAndDone(obj,action){ ";
        // The indexOf guard keeps a repeated tap from turning "x2.png" into "x22.png"; replace
        // changes the first ".png" match only.
        js += "if(obj.src.indexOf('2.png')<0){obj.src=obj.src.replace('.png','2.png');}";
        js += "timer2=setInterval(endClick,500,obj);document.location=action;}";
        js += "function endClick(obj){";
        js += "obj.src=obj.src.replace('2.png','.png');if(timer2){clearInterval(timer2);}}";
        js += "</script>";
        js += "<script type=\"text/javascript\" language=\"javascript\"> ";
        // curIndex starts at 5 so the first changeImg call wraps it to 0; timeInterval is the
        // rotation period in milliseconds.
        js += "var curIndex = 5;";
        js += "var timeInterval = 3000;";
        js += "var startX,endX;";
        js += "var clickId=0;";
        js += "var heimgHeight=0;";
        // The rotation timer starts as soon as the head script is parsed, independent of the
        // onload call that MakeHtml adds.
        js += "var timer1 = setInterval(changeImg,timeInterval);";
        // changeImageTo stores idx in clickId for ClickTop, points hdImage at dots-(idx+1).png,
        // and copies the hid<idx> value into headImg. Index 0 shows dots-1.png, which matches the
        // initial src written by MakeTop.
        js += "function changeImageTo(idx) { clickId=idx;";
        js += "var headImage = document.getElementById(\"headImg\");";
        js += "var hid = document.getElementById(\"hid\"+idx);";
        js += "var open = document.getElementById(\"open\"+idx);";
        js += "var hdImage = document.getElementById(\"hdImage\");";
        js += "hdImage.src=\"file:///android_asset/html/pages/dots-\"+(idx+1)+\".png\";";
        js += "headImage.src= hid.value;";
        // The overlay offset is measured once, on the first change, as the headImg height minus
        // the hdImgP height; for a 200 px banner and a 20 px strip the top becomes 180.
        // heimgHeight stays nonzero afterwards, so later calls skip this step.
        js += "if(heimgHeight==0){ ";
        js += "var hdImgP=document.getElementById(\"hdImgP\");";
        js += "heimgHeight =headImage.offsetHeight-hdImgP.offsetHeight;";
        js += "hdImgP.style.top=heimgHeight;";
        js += "}";
        // Resets startX and endX, which are declared above and assigned nowhere else in this
        // script.
        js += "startX=0;endX=0;}";
        js += "function changeImg() {";
        // Cycles curIndex through 0..4 no matter how many entries MakeHidden wrote, so the
        // rotation reads hid0 through hid4.
        js += "curIndex ++;if (curIndex >=5) {curIndex = 0;};changeImageTo(curIndex);}";
        // ClickTop navigates to the action stored in open<clickId>, which is the action of the
        // banner image currently shown.
        js += "function ClickTop(){ ";
        js += "var  open = document.getElementById(\"open\"+clickId);";
        js += "document.location=open.value;}";
        js += "function ClickTop2(key){ alert(key);";
        js += "var  open = document.getElementById(\"open\"+key);";
        js += "document.location=open.value;}";
        return js + "</script>";
    }

    /**
     * Vertical spacer: a full-width div whose height is h pixels. h is inserted verbatim, so
     * MakeJG("0.5") gives a half-pixel div.
     */
    public String MakeJG(String h) {
        return "<div style=\"width:100%;height:" + h + "px;\"></div>";
    }

    /**
     * The same spacer built as a one-cell table; it is used between cards and list entries
     * throughout.
     */
    public String MakeJG2(String h) {
        String jg = "<table style=\"width:100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
        jg += "<tr><td style=\"width:100%;height:" + h + "px;\"></td></tr></table>";
        return jg;
    }

    /**
     * A spacer table that also draws a 1 px grey top border; it serves as a divider after list
     * entries.
     */
    public String MakeJG3(String h) {
        String jg = "<table style=\"width:100%;border-top: solid 1px #cccccc\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
        jg += "<tr><td style=\"width:100%;height:" + h + "px;\"></td></tr></table>";
        return jg;
    }

    /**
     * **************************广告条********************************
     */
    public String MakeHidden() {

        // Writes two hidden inputs for each PlayConfig.MainList entry i: hid<i> holds the banner
        // image URL under top-img/<Language>/, and open<i> holds its action. changeImageTo and
        // ClickTop read them by these ids, so list position i must match the banner index. Each
        // entry needs "image" and "action" keys, because toString is called on each lookup result.
        String tophtml = "";
        for (int i = 0; i < PlayConfig.MainList.size(); i++) {
            tophtml += "<input type=\"hidden\" id=\"hid" + i + "\" value=\"file:///android_asset/top-img/"
                    + context.getString(R.string.Language) + "/"
                    + PlayConfig.MainList.get(i).get("image").toString() + "\" />";

            tophtml += "<input type=\"hidden\" id=\"open" + i + "\" value=\""
                    + PlayConfig.MainList.get(i).get("action").toString() + "\" />";

        }
        return tophtml;
    }

    public String MakeTop(String img, String action, boolean isshow) {

        // The banner image gets the id headImg, whose src the rotation script replaces. Clicking
        // it calls ClickTop, so navigation follows the image currently shown rather than the img
        // argument.
        String topstr = "<div  style=\"width:100%;z-index:1;\">"
                + "<img id=\"headImg\"  src=\"file:///android_asset/top-img/"
                + context.getString(R.string.Language) + "/" + img
                + "\" style=\"cursor:hand;max-width:100%;\" onclick=\"javascript:ClickTop();\"  /></div>";
        // isshow adds the absolutely positioned dots overlay; without it, changeImageTo finds no
        // hdImage element.
        if (isshow) {
            topstr += "<div id=\"hdImgP\"  style=\"width:100%;position:absolute;left:1px;top:1px;text-align: center;\">"
                    + "<img id=\"hdImage\" src=\"file:///android_asset/html/pages/dots-1.png\" "
                    + " style=\"cursor:hand;max-width:100%;\" />";
            topstr += "</div>";
        }
        return topstr;
    }

    public String MakeTop2(String img, String action, boolean isshow) {

        // Unlike MakeTop, the banner here is an ordinary link to action. Its image comes from a
        // file path built from Config.db_url3, Config.db_url and ChildConfig/TopImg rather than
        // from the app assets.
        String topstr = "<div  style=\"width:100%;z-index:1;\">"
                + "<a href=\"" + action + "\"><img id=\"headImg\"  src=\"file://" + Config.db_url3 + Config.db_url + "/ChildConfig/TopImg/"
                + img
                + "\" style=\"cursor:hand;max-width:100%;\"  /></a></div>";
        if (isshow) {
            topstr += "<div id=\"hdImgP\"  style=\"width:100%;position:absolute;left:1px;top:1px;text-align: center;\">"
                    + "<img id=\"hdImage\" src=\"file:///android_asset/html/pages/dots-1.png\" "
                    + " style=\"cursor:hand;max-width:100%;\" />";
            topstr += "</div>";
        }
        return topstr;
    }

    /**
     * **************************菜单********************************
     */
    public String MakeMenu(String lg) {
        // Lays out PlayConfig.OtherList as a grid of four icons per row, each 25% wide. Icons are
        // read from circlebtn/<lg>/, and tapping one calls ClickAndDone with the entry's
        // key_action.
        String menustrtable = "<div style=\"width:100%;\">";
        menustrtable += "<table   style=\"width:100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";

        menustrtable += "<tr style=\"width:100%;\">";
        for (int i = 0; i < PlayConfig.OtherList.size(); i++) {
            // A new row starts before every fourth item except the first. With 6 items, indices
            // 0–3 fill row one; at i=4 that row is closed and a new one opened, and indices 4–5
            // fill row two. An empty list still yields one empty row.
            if ((i % 4) == 0 && (i != 0)) {
                menustrtable += "</tr><tr style=\"width:100%;\">";
            }
            // The icon ids menu<i> follow list order, and onfocus blur keeps a tapped image from
            // holding focus.
            menustrtable += "<td style=\"width:25%;\" ><img id=\"menu"
                    + i + "\" src=\"file:///android_asset/circlebtn/"
                    + lg + "/"
                    + PlayConfig.OtherList.get(i).get("icon").toString()
                    + "\" style=\"max-width:70%;cursor:hand;\" onfocus=\"this.blur()\" onclick=\"javascript:ClickAndDone(this,'"
                    + PlayConfig.OtherList.get(i).get("key_action").toString() + "');\"/></td>";
        }
        menustrtable += "</tr></table></div>";

        return menustrtable;
    }

    /**
     * **************************有声阅读********************************
     */
    public String MakeListen(String fileId, String FileName, String fileTitle, String ClassId) {
        // Builds one line: a listen icon, the title, then a link whose href is ClassId::fileId.
        String listen = "<div style=\"width:100%;\">";
        listen += "<table   style=\"width:100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";

        listen += "<tr style=\"width:100%;\">";
        listen += "<td style=\"width:40px;text-align:left;vertical-align:middle;\">";
        listen += "&nbsp;<img src=\"file:///android_asset/normal/btn-listen.png\" style=\"width:30px;height;30px;CURSOR: hand;\" /></td>";
        listen += "<td style=\"text-align:left;vertical-align:middle;\">";
        listen += fileTitle + "&nbsp;<a href=\"" + ClassId + "::" + fileId + "\">" + FileName + "</a></td>";
        listen += "</tr></table></div>";
        return listen;
    }

    /**
     * **************************儿歌********************************
     */
    public String MainChild(String sql, boolean more) {
        // Builds a section header with a title and a find::all link, then lays the query results
        // out as two columns of cards.
        String childhtml = "";
        childhtml += "<table style=\"width:100%;vertical-align:top;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
        childhtml += "<tr style=\"background-color: #dadada;\"><td style=\"width:30px;\">";
        childhtml += "<img src=\"file:///android_asset/button-img/heng-1.png \" style=\"CURSOR: hand;\" /></td>";
        childhtml += "<td style=\"text-align:left;vertical-align:middle;\"><h1>" + context.getString(R.string.MainChildTitle) + "</h1></td>";
        childhtml += "<td style=\"width:100px;\"><a href=\"find::all\">"+context.getString(R.string.Find)+"</a></td>";
        childhtml += "</tr></table>";
        childhtml += MakeJG2("5") + "<div style=\"width:100%;align:center;\">";
        childhtml += "<table style=\"width:100%;vertical-align:top;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
        String childLeft = "";
        String childRight = "";
        Cursor cur = null;
        try {
            // The query's columns must come in this order: 0 class id, 1 name, 2 star value, 3
            // image path, 4 visit count, matching the getChild arguments. The "upload/images/"
            // prefix is stripped from the image path before ImgAction.getUrl.
            cur = Config.Child.Query(sql);
            // Rows are consumed in pairs: the outer moveToNext takes a row for the left column and
            // the inner one takes the next for the right. With 5 rows, rows 1, 3 and 5 go left and
            // rows 2 and 4 go right. Once the inner call returns false, the outer call also
            // returns false and the loop ends.
            while (cur.moveToNext()) {

                childLeft += getChild(cur.getString(3).replace("upload/images/", ""), cur.getString(1),
                        cur.getString(0), cur.getString(2), cur.getString(4));
                if (cur.moveToNext()) {
                    childRight += getChild(cur.getString(3).replace("upload/images/", ""), cur.getString(1),
                            cur.getString(0), cur.getString(2), cur.getString(4));
                }
            }
            childhtml += "<tr><td style=\"width:1%;\">&nbsp;</td><td style=\"width:48%;vertical-align:top;\">" + childLeft + "</td>";
            childhtml += "<td style=\"width:1%;\"></td>";
            childhtml += "<td style=\"width:48%;vertical-align:top;\">" + childRight + "</td><td style=\"width:1%;\">&nbsp;</td></tr>";
            childhtml += "</table></div>";
            // more appends a link to more::all after a half-pixel spacer.
            if (more) {
                childhtml += MakeJG("0.5");
                childhtml += "<div style=\"width:100%;text-align:center;background-color:#ffffff;\"><a href=\"more::all\">"+context.getString(R.string.ChildMore)+"</a>";
            }
            // The finally block closes the cursor on every path. Because Exception is caught, a
            // failing query returns only the markup built before it.
            cur.close();
        } catch (Exception ex) {
            if (cur != null) {
                cur.close();
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return childhtml;
    }

    public String MainChild_find(String sql) {
        // The same two-column card layout as MainChild, without the header or the more link; sql
        // must return the same column order.
        String childhtml = "<div style=\"width:100%;align:center;\">";
        childhtml += "<table style=\"width:100%;vertical-align:top;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
        String childLeft = "";
        String childRight = "";
        Cursor cur = null;
        try {
            cur = Config.Child.Query(sql);
            while (cur.moveToNext()) {

                childLeft += getChild(cur.getString(3).replace("upload/images/", ""), cur.getString(1),
                        cur.getString(0), cur.getString(2), cur.getString(4));
                if (cur.moveToNext()) {
                    childRight += getChild(cur.getString(3).replace("upload/images/", ""), cur.getString(1),
                            cur.getString(0), cur.getString(2), cur.getString(4));
                }
            }
            childhtml += "<tr><td style=\"width:1%;\">&nbsp;</td><td style=\"width:48%;vertical-align:top;\">" + childLeft + "</td>";
            childhtml += "<td style=\"width:1%;\"></td>";
            childhtml += "<td style=\"width:48%;vertical-align:top;\">" + childRight + "</td><td style=\"width:1%;\">&nbsp;</td></tr>";
            childhtml += "</table></div>";
            cur.close();
        } catch (Exception ex) {
            if (cur != null) {
                cur.close();
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return childhtml;
    }

    public String getChild(String img, String class_name, String class_id, String Star, String visit_times) {
        // Builds one card for a story class, wrapped entirely in a class::<class_id> link. It
        // holds the image, name, visit count and a five-symbol rating from getStar. A 5 px spacer
        // follows so stacked cards keep their gap.
        String strchild = "<a href=\"class::" + class_id + "\"><table style=\"width:100%;border:1px dashed #cdcfcf;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
        strchild += "<tr style=\"background-color: #eef6f5;\"><td style=\"width:100%;\">";
        strchild += " <img src=\"" + ImgAction.getUrl(img) + "\"  style=\"cursor:hand;max-width:100%;\" /></td></tr>";
        strchild += "<tr style=\"background-color: #eef6f5;\"><td style=\"width:100%;text-align:left;\">&nbsp;<span>" + class_name + "</span></td></tr>";
        strchild += "<tr style=\"background-color: #eef6f5;\"><td style=\"width:100%;text-align:left;\">&nbsp;"+context.getString(R.string.ChildNum)+"<font color=\"#dc0931\">" + visit_times + "</font></td></tr>";
        // Config.getStar turns the stored Star text into the BigDecimal that getStar draws.
        strchild += "<tr style=\"background-color: #eef6f5;\"><td style=\"width:100%;text-align:left;\">&nbsp;"+context.getString(R.string.ChildStar)
                + getStar(Config.getStar(Star))
                + "</td></tr>";
        strchild += "<tr style=\"background-color: #eef6f5;\"><td style=\"width:100%;height:3px;\">&nbsp;</td></tr>";
        strchild += "</table></a>";
        return strchild + MakeJG2("5");
    }

    public String MakeUpdate(String sql) {
        // Lists recent updates as three table rows per record, with the picture cell spanning all
        // three.
        String upstr = "<div style=\"width:100%;\">" + MakeJG2("5");
        upstr += "<table style=\"width:100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
        Cursor cur = null;
        try {
            cur = Config.Child.Query(sql);
            while (cur.moveToNext()) {
                upstr += "<tr style=\"background-color: #f8f8f8;\"><td style=\"width:75%;text-align:left;margin:3px;\">";
                upstr += "&nbsp;<a href=\"class::" + cur.getString(2) + "\"><span>" + cur.getString(3) + "</span></a></td>";
                upstr += "<td style=\"width:25%;margin:3px;text-align:right;\" rowspan=\"3\"><a href=\"class::";
                upstr += cur.getString(2);
                upstr += "\">";
                upstr += "<img src=\"";
                // Concatenating with "" turns a null column into the text "null", so a missing
                // picture shows the launcher icon. Any other value is stripped of "upload/images/"
                // and resolved by ImgAction.getUrl.
                upstr += ("" + cur.getString(4)).equals("null") ? "file:///android_asset/ic_launcher.png" : ImgAction.getUrl(("" + cur.getString(4)).replace("upload/images/", ""));
                upstr += "\" style=\"cursor:hand;width:60px;height:60px;margin:3px;\"/></a></td></tr>";
                upstr += "<tr style=\"background-color: #f8f8f8;\"><td style=\"width:75%;text-align:left;\">&nbsp;<a href=\"" + cur.getString(2) + "::" + cur.getString(0) + "\">" + cur.getString(1) + "</a></td></tr>";
                // DateTime.GetDateTime2 formats the update time; each record also carries its own
                // more::update link.
                upstr += "<tr style=\"background-color: #f8f8f8;margin:3px;\"><td style=\"width:75%;text-align:left;\">&nbsp;"+context.getString(R.string.NewUpdate)+"<font color=\"#910a23\">" + DateTime.GetDateTime2(cur.getString(5)) + "</font>";
                upstr += "&nbsp;&nbsp;&nbsp;<a href=\"more::update\">"+context.getString(R.string.More)+"</a></td></tr>";

            }
            cur.close();
        } catch (Exception ex) {
            if (cur != null) {
                cur.close();
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        // The closing markup is appended outside the try, so the table and div are closed even
        // after a failed query.
        upstr += "</table>" + MakeJG2("5") + "</div>";
        return upstr;
    }

    public String MakeUpdateFind(String sql) {
        // The search-result version of the two-column layout, using getfindChild cards; rows pair
        // left and right exactly as in MainChild.
        String childhtml = "";
        childhtml += "<table style=\"width:100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
        Cursor cur = null;
        String childLeft = "";
        String childRight = "";
        try {
            cur = Config.Child.Query(sql);
            while (cur.moveToNext()) {

                // Column order expected from sql: 0 class id, 1 class name, 2 file id, 3 file
                // title, 4 picture path, 5 date text. The picture is column 4 here, not 3.
                childLeft += getfindChild(cur.getString(4).replace("upload/images/", ""), cur.getString(1),
                        cur.getString(0), cur.getString(3),
                        cur.getString(2), cur.getString(5));
                if (cur.moveToNext()) {
                    childRight += getfindChild(cur.getString(4).replace("upload/images/", ""),
                            cur.getString(1), cur.getString(0),
                            cur.getString(3), cur.getString(2), cur.getString(5));
                }
            }
            childhtml += "<tr><td style=\"width:1%;\">&nbsp;</td><td style=\"width:48%;vertical-align:top;\">" + childLeft + "</td>";
            childhtml += "<td style=\"width:1%;\"></td>";
            childhtml += "<td style=\"width:48%;vertical-align:top;\">" + childRight + "</td><td style=\"width:1%;\">&nbsp;</td></tr>";
            childhtml += "</table></div>";
            cur.close();
        } catch (Exception ex) {
            if (cur != null) {
                cur.close();
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return childhtml;
    }

    public String getfindChild(String img, String class_name, String class_id,
            String FileTitle, String FileId, String DateTimes) {
        // Builds a card for one updated file: the class picture and name, a link to
        // <class_id>::<FileId> labelled FileTitle, and the date from DateTime.GetDateTime2,
        // separated by 3 px rows. The whole card also links to class::<class_id>.
        String strchild = "<a href=\"class::" + class_id + "\"><table style=\"width:100%;border:1px dashed #cdcfcf;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
        strchild += "<tr style=\"background-color: #eef6f5;\"><td style=\"width:100%;\">";
        strchild += " <img src=\"" + ImgAction.getUrl(img) + "\"  style=\"cursor:hand;max-width:100%;\" /></td></tr>";
        strchild += "<tr style=\"background-color: #eef6f5;\"><td style=\"width:100%;height:3px;\">&nbsp;</td></tr>";
        strchild += "<tr style=\"background-color: #eef6f5;\"><td style=\"width:100%;text-align:left;\">&nbsp;<span>" + class_name + "</span></td></tr>";
        strchild += "<tr style=\"background-color: #eef6f5;\"><td style=\"width:100%;height:3px;\">&nbsp;</td></tr>";
        strchild += "<tr style=\"background-color: #eef6f5;\"><td style=\"width:100%;text-align:left;\">&nbsp;<a href=\"" + class_id + "::" + FileId + "\">" + FileTitle + "</a></td></tr>";
        strchild += "<tr style=\"background-color: #eef6f5;\"><td style=\"width:100%;height:3px;\">&nbsp;</td></tr>";
        strchild += "<tr style=\"background-color: #eef6f5;\"><td style=\"width:100%;text-align:left;\">&nbsp;"+context.getString(R.string.NewUpdate2)+"<font color=\"#dc0931\">"
                + DateTime.GetDateTime2(DateTimes) + "</font></td></tr>";
        strchild += "<tr style=\"background-color: #eef6f5;\"><td style=\"width:100%;height:3px;\">&nbsp;</td></tr>";
        strchild += "</table></a>";
        return strchild + MakeJG2("5");
    }

    /**
     * Page wrapper for the play screen with the same head as MakeHtml. Here LOAD_JS controls
     * whether the MakePlayJs script is included, and no onload handler is added.
     */
    public String MakePlayHtml(String html, boolean LOAD_JS) {
        String chtml = "<html>";
        chtml += "<head><meta charset=\"utf-8\"/>";
        chtml += "<meta name=\"viewport\" content=\"initial-scale=1.0;maximum-scale=1.0; user-scalable=0;\"/>";
        chtml += "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/html/styles.css\" ／>"; // 加载样式
        if (LOAD_JS) {
            chtml += MakePlayJs();
        }
        chtml += "</head><body>" + html + "</body></html>";

        return chtml;
    }

    /**
     * Play-screen helpers. ClickChild navigates to an action, and ChildLab jumps to the anchor
     * with the given id, such as the lab<fileId> labels from getDescChild. The three download
     * functions swap the down<fileId> icon between the htd-download gif variants.
     */
    public String MakePlayJs() {
        String js = "<script type=\"text/javascript\" language=\"javascript\"> ";
        js += "function ClickChild(action){ document.location=action;}";
        js += "function ChildLab(id){";
        js += "location.href=\"#\"+id;";
        js += "}";
        js += "function ClickDown(id){";
        js += "var down =document.getElementById(id);";
        // ClickDown leaves an icon whose src already contains "download3" unchanged; ClickDown2
        // and UpdateChildCode set their gif unconditionally.
        js += " if(down.src.lastIndexOf(\"download3\") ==-1)";
        js += "{down.src=\"file:///android_asset/down/htd-download1.gif\";}";
        js += "}";
        js += "function ClickDown2(id){";
        js += "var down =document.getElementById(id);";
        js += "down.src=\"file:///android_asset/down/htd-download2.gif\";";
        js += "}";
        js += "function UpdateChildCode(id){";
        js += "var down =document.getElementById(id);";
        js += "down.src=\"file:///android_asset/down/htd-download3.gif\";";
        js += "}";
        return js + "</script>";
    }

    /**
     * Header block for the play screen: the class picture, then a three-cell row with class_a,
     * visit count and the getStar rating, then desc inserted as markup in a white div.
     */
    public String getPlayDesc(String img, String class_a, String visit_times, String Star, String desc) {
        String info = "";
        info += "<div style=\"width:100%;\"><img src=\"" + ImgAction.getUrl(img) + "\"  style=\"cursor:hand;max-width:100%;\" />";
        info += MakeJG2("8");
        info += "<table style=\"width:100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
        info += "<tr><td style=\"width:33%;text-align:left;\">"+context.getString(R.string.PlayCode)+"<font color=\"#dc0931\" >" + class_a + "</font> </td>";
        info += "<td style=\"width:34%;text-align:left;\">"+context.getString(R.string.ChildNum)+"<font color=\"#dc0931\" >" + visit_times + "</font> </td>";
        info += "<td style=\"width:33%;text-align:left;\">"+context.getString(R.string.ChildStar) + getStar(Config.getStar(Star)) + "</td></tr></table>";
        info += MakeJG2("8") + "</div>";
        info += "<div style=\"width:100%;background-color: #ffffff;\"> " + desc + "</div>";
        return info;
    }

    public String getDescChild(String fileId, String id_name, String id_link,
            String id_num, String id_prece, boolean isplay, String fileDesc,
            String classId) {
        // Builds one entry in the play list. The download icon starts as htd-download3 when
        // bting_download2 already has a row for this fileId, and htd-download0 otherwise. Its id
        // down<fileId> lets the MakePlayJs functions change it later, and tapping it navigates to
        // down::<fileId>.
        String dowchildhtml = MakeJG2("3");
        String dowimg = Config.Child_.getNumber("select count(*) from bting_download2 where file_id=" + fileId) > 0 ? "file:///android_asset/down/htd-download3.gif"
                : "file:///android_asset/down/htd-download0.gif";
        dowchildhtml += "<table style=\"width:100%;border-bottom:1px dashed #cdcfcf;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
        dowchildhtml += "<tr><td style=\"width:30px;text-align:\" ><img id=\"down" + fileId + "\" src=\"" + dowimg + "\" style=\"width:30px;height:30px;cursor:hand;\" onclick=\"javascript:ClickChild('down::" + fileId + "');\" /></td>";
        String lableclass = "";
        // The label's CSS class marks its state: lable1 for the entry being played, otherwise
        // lable2 when id_num is "0" and lable3 for any other value.
        if (isplay) {
            lableclass = "class=\"lable1\" ";
        } else {
            lableclass = id_num.equals("0") ? " class=\"lable2\"" : " class=\"lable3\"";
        }
        // The title links to play::<fileId>; isplay also appends the playing animation gif.
        String dt = "<a href=\"play::" + fileId + "\" ><lable id=\"lab" + fileId + "\"  " + lableclass + ">" + id_name + " </lable></a>&nbsp;";
        dt += isplay ? "<img style=\"width:30px;height:30px;cursor:hand;\"  src=\"file:///android_asset/down/htd_playing.gif\" />&nbsp;" : "&nbsp;";
        // When id_num is not "0", every "1" character in the listenNum resource text is replaced
        // by id_num in dark red; text containing no "1" appears unchanged.
        String special = id_num.equals("0") ? "" : (context.getString(R.string.listenNum)).replace("1", "<font color=\"#a40400\">" + id_num + "</font>");

        // Any id_prece other than "0" adds the red [VIP] marker.
        String myPrice = id_prece.equals("0") ? "" : "<font color=\"red\">[VIP]</font>";
        dowchildhtml += "<td style=\"text-align:left;vertical-align:middle;\">" + dt + "&nbsp" + myPrice + special + "</td></tr>";

        // Only the playing entry with a non-empty fileDesc gets two extra full-width rows: the
        // picture book-images/<classId>-<fileId>.jpg and the description itself.
        dowchildhtml += ((isplay && !fileDesc.equals("")) ? ("<tr><td style=\"width:100%;background-color:#eef3f0;\" colspan=\"2\"><img src=\"file:///android_asset/book-images/" + classId + "-" + fileId + ".jpg\" style=\"max-width:100%;\"/></td></tr>"
                + " <tr><td style=\"width:100%;background-color:#eef3f0;text-align:left;\" colspan=\"2\">" + fileDesc + "</td></tr>") : "");
        dowchildhtml += "</table>";
        dowchildhtml += MakeJG2("3");
        return dowchildhtml;
    }

    /**
     * *************儿歌分类*******************
     */
    public String loadClassificationHtml(String key) {
        String jg = "";
        Cursor cur = null;
        try {
            cur = Config.Child.Query("");
            while (cur.moveToNext()) {

            }
            cur.close();
        } catch (Exception ex) {
            if (cur != null) {
                cur.close();
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return jg;
    }

    /**
     * ************************我的下载**************************************
     */
    public String getMyDownload() {
        // Lists downloads grouped by class, newest group first. Each class gets a header with its
        // picture, name and a d_classid:: delete link, followed by its files from
        // getClassDownload.
        String jg = "";
        jg += MakeJG2("3");
        Cursor cur = null;
        try {
            cur = Config.Child_.Query("select class_id from bting_download2 group by class_id order by id desc");
            // An empty result returns the not-found message at once; the finally block still
            // closes the cursor.
            if (cur.getCount() == 0) {
                return "<div style=\"width:100%text-align:center;\">"+context.getString(R.string.NotFindData)+"</div>";
            }
            while (cur.moveToNext()) {
                jg += "<table style=\"width:100%;background-color:#e2e4e4;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
                jg += "<tr><td style=\"width:85%;vertical-align:middle;text-align:left;\" >&nbsp;";
                jg += "<a href=\"classid::" + cur.getString(0) + "\"><img style=\"width:45px;height:30px;cursor:hand;\"  src=\"";
                // The picture and the name are fetched with separate getData2 lookups in bt_file,
                // so each group costs two extra queries.
                jg += "file:///android_asset/story-images/" + Config.Child.getData2("select class_pic from bt_file where class_id=" + cur.getString(0)).replace("upload/images/", "") + "\" /></a>";
                jg += "&nbsp;<a href=\"classid::" + cur.getString(0) + "\"><span>" + Config.Child.getData2("select class_name from bt_file where class_id="
                        + cur.getString(0)) + " </span></a></td>";
                jg += "<td style=\"width:15%;\"><a href=\"d_classid::" + cur.getString(0) + "\"><img style=\"width:30px;height:30px;cursor:hand;\"  ";
                jg += "src=\"file:///android_asset/normal/btn-delete.png\" /></a></td></tr>";
                jg += "</table>";
                jg += MakeJG2("3");
                jg += MakeJG3("3");
                jg += getClassDownload(cur.getString(0));
            }
            cur.close();
        } catch (Exception ex) {
            if (cur != null) {
                cur.close();
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return jg;
    }

    public String getClassDownload(String classid) {
        String jg = "";
        Cursor cur = null;
        try {
            cur = Config.Child_.Query("select id,class_id,file_id,file_name,file_size from bting_download2  where class_id="
                    + classid + " order by id desc");
            while (cur.moveToNext()) {
                // An empty file_size shows nothing. Otherwise the text is parsed as an int and
                // formatted by Config.getMyStyleNumber with an "M" suffix. A non-numeric value
                // throws, the catch swallows it, and that class's list ends at that row.
                String picsize = cur.getString(4).equals("") ? "" : Config.getMyStyleNumber(Integer.parseInt(cur.getString(4))) + "M";
                jg += "<table style=\"width:100%;background-color:#e2e4e4;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
                jg += "<tr><td style=\"width:85%;vertical-align:middle;text-align:left;\" ><img style=\"width:30px;height:30px;cursor:hand;\"  src=\"file:///android_asset/down/htd-download3.gif\"/>";
                // File links use <class_id>::<file_id>, and the delete icon links to
                // d_fileid::<file_id>.
                jg += "<a href=\"" + cur.getString(1) + "::" + cur.getString(2) + "\">" + cur.getString(3) + "</a>&nbsp;&nbsp;" + picsize + "</td>";
                jg += "<td style=\"width:15%;\"><a href=\"d_fileid::" + cur.getString(2) + "\"><img style=\"width:30px;height:30px;cursor:hand;\"  src=\"file:///android_asset/normal/btn-delete.png\" /></a></td></tr>";
                jg += "</table>";
            }
            cur.close();
        } catch (Exception ex) {
            if (cur != null) {
                cur.close();
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return jg;
    }

    /**
     * ************************我的听书**************************************
     */
    public String getListen() {
        String jg = "";
        Cursor cur = null;
        try {
            // Returns one row per class from bting_listen: the highest file_id, the class id and
            // the class name. getListenChild expands each row into a three-row entry.
            cur = Config.Child_.Query("select max(file_id),class_id,class_name from bting_listen group by class_id order by  id desc");
            if (cur.getCount() == 0) {
                return "<div style=\"width:100%text-align:center;\">"+context.getString(R.string.NotFindData)+"</div>";
            }
            while (cur.moveToNext()) {
                jg += getListenChild(cur.getString(0), cur.getString(1), cur.getString(2));
            }
            cur.close();
        } catch (Exception ex) {
            if (cur != null) {
                cur.close();
            }
        } finally {
            if (cur != null) {
                cur.close();
            }

        }
        return jg;
    }

    public String getListenChild(String fileId, String classid, String classname) {
        String jg = "";
        Cursor cur = null;
        try {
            // The subquery puts the class picture in the same row as the file's id and name,
            // giving columns 0 file id, 1 file name, 2 class picture. When no file matches, the
            // not-found message is returned for this class only, and getListen moves on to the
            // next class.
            cur = Config.Child.Query("select file_id,file_name, "
                    + "(select class_pic from bt_file where class_id="
                    + classid + ") from bt_file_list  where file_id = " + fileId);
            if (cur.getCount() == 0) {
                return "<div style=\"width:100%text-align:center;\">"+context.getString(R.string.NotFindData)+"</div>";
            }

            while (cur.moveToNext()) {
                String fileid = cur.getString(0);
                String fileName = cur.getString(1);
                String classPic = cur.getString(2);
                jg += "<table style=\"width:100%;background-color:#e2e4e4;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
                jg += "<tr><td style=\"width:20%;vertical-align:middle;text-align:center;\" rowspan=\"3\">";
                jg += "<a href=\"classid::" + classid + "\"><img src=\"" + ImgAction.getUrl(classPic.replace("upload/images/", ""))
                        + "\"  style=\"width:60px;height:60px;cursor:hand;max-width:100%;\" /> </a></td>";
                jg += "<td style=\"width:65%;text-align:left;\"><a href=\"classid::" + classid + "\"> <span>" + classname + "</span></a></td> ";
                jg += "<td style=\"width:15%;text-align:center;\" rowspan=\"3\"><a href=\"d_classid::" + classid + "\" ><img style=\"width:30px;height:30px;cursor:hand;\" ";
                jg += " src=\"file:///android_asset/normal/btn-delete.png\" /></a></td></tr>";
                // The first link is the last file listened to. The next link targets the file with
                // the smallest file_id greater than the current one in the same class. It is found
                // by two lookups that must share the same condition so the id and name match.
                jg += "<tr><td style=\"width:65%;text-align:left;\">"+context.getString(R.string.ListenFinally)+"<a href=\"" + classid + "::" + fileid + "\">" + fileName + "</a></td></tr>";
                jg += "<tr><td style=\"width:65%;text-align:left;\">"+context.getString(R.string.ListenNext)+"<a href=\"" + classid + "::"
                        + Config.Child.getData2("select file_id from bt_file_list  where class_id=" + classid + " and file_id>" + cur.getString(0) + " order by file_id  limit 1 ") + "\">"
                        + Config.Child.getData2("select file_name from bt_file_list  where class_id=" + classid + " and file_id>" + cur.getString(0) + " order by file_id  limit 1 ") + "</a></td></tr>";
                jg += "</table>";
                jg += MakeJG2("3");
                jg += MakeJG3("3");
            }
            cur.close();
        } catch (Exception ex) {
            if (cur != null) {
                cur.close();
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return jg;
    }

    /**
     * ************************我的收藏**************************************
     */
    public String getFavour() {
        String jg = "";
        Cursor cur = null;
        try {
            // Reads saved favourites newest first, with columns 0 class id, 1 name, 2 class_b, 3
            // visit count, 4 rating index, 5 picture.
            cur = Config.Child_.Query("select class_id,class_name,class_b,visit_times,recommend_idx,class_pic from "
                    + "bting_favour order by id desc ");
            if (cur.getCount() == 0) {
                return "<div style=\"width:100%text-align:center;\">"+context.getString(R.string.NotFindData)+"</div>";
            }

            while (cur.moveToNext()) {
                String class_id = cur.getString(0);
                String class_name = cur.getString(1);
                String class_b = cur.getString(2);
                String visit_times = cur.getString(3);
                String recommend_idx = cur.getString(4);
                String class_pic = cur.getString(5);
                jg += "<table style=\"width:100%;background-color:#e2e4e4;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
                jg += "<tr><td style=\"width:20%;vertical-align:middle;text-align:center;\" rowspan=\"3\">";
                jg += "<a href=\"classid::" + class_id + "\"><img src=\"" + ImgAction.getUrl(class_pic.replace("upload/images/", ""))
                        + "\"  style=\"width:60px;height:60px;cursor:hand;max-width:100%;\" /> </a></td>";
                // The name cell spans two columns so the class_b and visit-count cells in the next
                // row line up beneath it. The delete icon spans all three rows and links to
                // d_classid::.
                jg += "<td style=\"width:65%;text-align:left;\" colspan=\"2\"><a href=\"classid::" + class_id + "\" colspan=\"2\"> <span>" + class_name + "</span></a></td> ";
                jg += "<td style=\"width:15%;text-align:center;\" rowspan=\"3\"><a href=\"d_classid::" + class_id + "\" ><img style=\"width:30px;height:30px;cursor:hand;\" ";
                jg += " src=\"file:///android_asset/normal/btn-delete.png\" /></a></td></tr>";
                jg += "<tr><td style=\"width:33%;text-align:left;\">"+context.getString(R.string.ChildCode)+"<font color=\"red\">" + class_b + "</font></td><td style=\"width:32%;text-align:left;\">"+context.getString(R.string.ChildNum)+"<font color=\"red\">" + visit_times + "</font></td></tr>";
                jg += "<tr><td style=\"width:65%;text-align:left;\" colspan=\"2\">"+context.getString(R.string.ChildStar) + getStar(Config.getStar(recommend_idx)) + "</td></tr>";
                jg += "</table>";
                jg += MakeJG2("3");
                jg += MakeJG3("3");
            }
            cur.close();
        } catch (Exception ex) {
            if (cur != null) {
                cur.close();
            }
        } finally {
            if (cur != null) {
                cur.close();
            }

        }
        return jg;
    }

    /**
     * ************************关于**************************************
     */
    public String getAbout(String v) {
        // About table showing the app name, the version text v and Config.UserDeviceId, with the
        // logo cell spanning three rows.
        String jg = "<table style=\"width:100%;border-top: solid 1px #cccccc;border-left: solid 1px #cccccc;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
        jg += "<tr><td colspan=\"2\" style=\"width:70%;text-align:center;font-size: 20px;color:#454545;font-weight:bold;border-bottom: solid 1px #cccccc;border-right: solid 1px #cccccc;\">"+context.getString(R.string.app_name)+"</td>";
        jg += "<td style=\"width:30%;text-align:center;border-bottom: solid 1px #cccccc;border-right: solid 1px #cccccc;\" rowspan=\"3\"><img src=\"file:///android_asset/btingchild.png\" style=\"cursor:hand;max-width:80%;\" /></td></tr>";
        jg += "<tr><td style=\"width:28%;text-align:center;font-size: 18px;color:#454545;border-bottom: solid 1px #cccccc;border-right: solid 1px #cccccc;\">"+context.getString(R.string.AboutVosin)+"</td>";
        jg += "<td style=\"width:32%;text-align:center;font-size: 20px;color:#454545;font-weight: bold;border-bottom: solid 1px #cccccc;border-right: solid 1px #cccccc;\">"+v+"</td></tr>";
        jg += "<tr><td style=\"width:28%;text-align:center;font-size: 18px;color:#454545;border-bottom: solid 1px #cccccc;border-right: solid 1px #cccccc;\">"+context.getString(R.string.AboutUser)+"</td>";
        jg += "<td style=\"width:32%;text-align:center;font-size: 20px;color:#454545;font-weight: bold;border-bottom: solid 1px #cccccc;border-right: solid 1px #cccccc;\">" + Config.UserDeviceId + "</td></tr>";
        return jg + "</table>";
    }

    /**
     * *****************评价**********************
     */
    public String getStar(BigDecimal num1) {

        // The rating counts half stars: num/2 filled stars, one hollow star when num is odd, then
        // grey stars up to five. For num 7 that gives 3 filled, 1 hollow and 1 grey; for 10, 5
        // filled and no grey. Above 10 the grey loop bound goes negative and the loop runs zero
        // times, so more than five filled stars appear. num1 must print as a plain integer,
        // because parseInt rejects "7.0" or "3.5" with a NumberFormatException that reaches the
        // caller.
        int num = Integer.parseInt(num1.toString());
        int starQ = num / 2;
        int starB = num % 2;
        String star = "";
        for (int i = 0; i < starQ; i++) {
            star += "<font color=\"#fd0065\">★</font>";
        }
        if (starB == 1) {
            star += "<font color=\"#fd0065\">☆</font>";
        }
        for (int i = 0; i < 5 - (starQ + starB); i++) {
            star += "<font color=\"#bbbbbb\">★</font>";
        }
        return star;
    }

    /**
     * ************************支付信息**************************************
     */
    public String GetMyPayInfo(String str) {
        String html = "";
        // An empty str shows the not-found message; a null str throws NullPointerException here.
        if (str.length() <= 0) {
            html += "<div style=\"width:100%text-align:center;\">"+context.getString(R.string.NotFindData)+"</div>";
        } else {
            // Records are separated by "&#;" and fields by "&##", in the order 0 pay date, 1 VIP
            // start, 2 VIP end, 3 title. For "d1&##s1&##e1&##t1&#;d2&##s2&##e2&##t2", two blocks
            // are built. A record with fewer than four fields throws
            // ArrayIndexOutOfBoundsException to the caller, since nothing here catches it.
            if (str.indexOf("&#;") > -1) {
                String[] PlayInfo = str.split("&#;");
                for (int i = 0; i < PlayInfo.length; i++) {
                    String[] PlayInfo2 = PlayInfo[i].split("&##");
                        html += "<div><table style=\"width:100%;border-bottom: solid 1px #cccccc;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
                        html += "<tr><td style=\"text-align:center;\"><span>" + PlayInfo2[3] + "</span></td></tr>";
                        html += "<tr><td style=\"text-align:left;\">"+context.getString(R.string.PayDate) + PlayInfo2[0] + "</td></tr>";
                        html += "<tr><td style=\"text-align:left;\">"+context.getString(R.string.PayUserVipDate) + PlayInfo2[1] + "至" + PlayInfo2[2] + "</td></tr>";
                        html += "</table></div>";
                }
            } else {
                // With no record separator, the whole string is one record. This branch shows the
                // title and the VIP period but no pay date row.
                String[] PlayInfo = str.split("&##");
                    html += "<div><table style=\"width:100%;border-bottom: solid 1px #cccccc;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
                    html += "<tr><td style=\"text-align:center;\"><span>" + PlayInfo[3] + "</span></td></tr>";
                    html += "<tr><td style=\"text-align:left;\">"+context.getString(R.string.PayUserVipDate) + PlayInfo[1] + "至" + PlayInfo[2] + "</td></tr>";
                    html += "</table></div>";
            }
        }
        return html;
    }

    /**
     * ************************微信**************************************
     */
    public String getMarkTop(String url) {
        // Builds a banner linking to class::weixin; url is a path relative to the assets folder.
        String html = "<div>";
        html += "<a href=\"class::weixin\"><table style=\"width:100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
        html += "<tr><td style=\"width:100%;\"><img src=\"file:///android_asset/" + url + "\" style=\"max-width:100%;\" /></td></tr></table></a></div>";
        return html;
    }

    public String getMarkChild() {
        String html = "<div>";
        html += "<table style=\"width:100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
        html += "<tr><td style=\"width:100%;height:30px;background-color:#bbd2c4;text-align:left;\" colspan=\"6\">";
        html += "&nbsp;<span style=\"width:3px;height:26px;background-color:#cb7302;\" >&nbsp;</span>&nbsp;";
        html += context.getString(R.string.MarkTitle1) + "</td></tr>";
        String line = "";
        String img = "";
        String txt = "";
        String bline = "";
        Cursor cur = null;
        int num = 0;
        try {
            cur = Config.Child.Query("select class_id,file_id,file_name from bt_file_list where file_desc <>'' order by file_id ");
            // Each loop pass consumes up to two rows and emits four table rows: line (spacer),
            // img, txt and bline (bottom spacer). The left half carries a right border, which
            // forms the centre divider.
            while (cur.moveToNext()) {
                line = "";
                img = " <tr><td style=\"width:5%;height:5px;\">&nbsp;</td>";
                img += "<td style=\"width:40%;height:5px;\"><a href=\"" + cur.getString(0) + "::" + cur.getString(1) + "\"><img src=\"file:///android_asset/book-images/" + cur.getString(0) + "-" + cur.getString(1) + ".jpg\" style=\"max-width:100%;\" /></a></td>";
                img += "<td style=\"width:5%;height:5px;border-right: solid 1px #cccccc;\">&nbsp;</td>";
                txt = "<tr><td style=\"width:5%;height:5px;\">&nbsp;</td>";
                txt += "<td style=\"width:40%;height:5px;\">" + cur.getString(2) + "</td>";
                txt += "<td style=\"width:5%;height:5px;border-right: solid 1px #cccccc;\">&nbsp;</td>";
                bline = "<tr><td style=\"width:50%;height:5px;border-right: solid 1px #cccccc;\" colspan=\"3\">&nbsp;</td>";
                // num counts the pairs emitted so far; only pairs after the first get a top border
                // on their spacer row, so no line appears directly under the title bar.
                line = num == 0 ? "" : "border-top: solid 1px #cccccc;";
                line = "<tr><td style=\"width:50%;height:5px;border-right: solid 1px #cccccc;" + line + "\" colspan=\"3\">&nbsp;</td>";

                if (cur.moveToNext()) {
                    line += "<td style=\"width:50%;height:5px;" + (num == 0 ? "" : "border-top: solid 1px #cccccc;") + "\" colspan=\"3\">&nbsp;</td></tr>";
                    img += " <td style=\"width:5%;height:5px;\">&nbsp;</td>";
                    img += "<td style=\"width:40%;height:5px;\"><a href=\"" + cur.getString(0) + "::" + cur.getString(1) + "\"><img src=\"file:///android_asset/book-images/" + cur.getString(0) + "-" + cur.getString(1) + ".jpg\" style=\"max-width:100%;\" /></a></td>";
                    img += "<td style=\"width:5%;height:5px;\">&nbsp;</td></tr>";
                    txt += "<td style=\"width:5%;height:5px;\">&nbsp;</td>";
                    txt += "<td style=\"width:40%;height:5px;\">" + cur.getString(2) + "</td>";
                    txt += "<td style=\"width:5%;height:5px;\">&nbsp;</td></tr>";
                    bline += "<td style=\"width:50%;height:5px;\" colspan=\"3\">&nbsp;</td></tr>";
                } else {
                    line += "<td style=\"width:50%;height:5px;\" colspan=\"3\">&nbsp;</td></tr>";
                    img += " <td style=\"width:5%;height:5px;\">&nbsp;</td>";
                    img += "<td style=\"width:40%;height:5px;\">&nbsp;</td>";
                    img += "<td style=\"width:5%;height:5px;\">&nbsp;</td></tr>";
                    txt += "<td style=\"width:5%;height:5px;\">&nbsp;</td>";
                    txt += "<td style=\"width:40%;height:5px;\">&nbsp;</td>";
                    txt += "<td style=\"width:5%;height:5px;\">&nbsp;</td></tr>";
                    bline += "<td style=\"width:50%;height:5px;\" colspan=\"3\">&nbsp;</td></tr>";
                }
                num++;
                html += line + img + txt + bline;
            }
            html += "</table></div>";
            html += "<div><a href=\"weidian::weidian\" ><img src=\"file:///android_asset/top-img/"+context.getString(R.string.Language)+"/weidian.jpg\" style=\"max-width:100%;\" /></a></div>";
            cur.close();
        } catch (Exception ex) {
            if (cur != null) {
                cur.close();
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return html;
    }


}

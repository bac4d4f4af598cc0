/*
 * Builds PDF files with the iText library. createPdf, addHeader, addChunk and addAnchor each write
 * a fixed sample document under the system root path. addShuiyin reads the file that createPdf
 * writes and stamps a rotated line of text on its first page into a second file, so createPdf must
 * run first. savePdf builds the travel report: a title block, a total picture, a business or
 * personal tag drawn in a column, then one picture per note in a grid of three per row and twelve
 * per page, with two logos at the bottom of each full page and of the last page. The methods share
 * no state; errors are printed, and only savePdf reports them, through its return value.
 */
package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.custom.tls.Carcam.R;
import com.itextpdf.text.Anchor;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chapter;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.List;
import com.itextpdf.text.ListItem;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Section;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewNotesNodatabase;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * 创建pdf工具类
 */
public class PdfUtils {
    /**
     * Writes a one-page document whose only content is a title paragraph; an existing file of the
     * same name is truncated and replaced.
     */
    public static void createPdf() {
        //1. 创建Document对象，相当于Word
        Document document = new Document();
        try {
            //2.获取PdfWriter对象，并设置保存路径，相当于Word文档新建保存
            PdfWriter.getInstance(document,
                    new FileOutputStream(Constant.SDPath.PATH_SYSTEM_ROOT + "createSamplePDF.pdf"));
            //3.打开PDF文档
            document.open();
            //4.向文档中添加内容
            document.add(new Paragraph("Travel Report"));
            //5.关闭文档
            document.close();
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    // 向已经存在的 PDF 文档添加水印文字
    public static void addShuiyin() {
        //1.建立reader
        PdfReader reader;
        try {
            // The input is the file createPdf writes; if it cannot be read, the method prints the
            // error and returns without creating any output.
            reader = new PdfReader(Constant.SDPath.PATH_SYSTEM_ROOT + "createSamplePDF.pdf");
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        try {
            //2.得到stamper，两个参数一个是要加工的内容reader，一个是目标文件
            PdfStamper stamp = new PdfStamper(reader,
                    new FileOutputStream(Constant.SDPath.PATH_SYSTEM_ROOT + "createSamplePDF2.pdf"));
            //3.插入水印
            PdfContentByte over = stamp.getOverContent(1);
            over.beginText();
            // Uses the built-in Helvetica font with the CP1252 encoding, so the text must stay
            // within that character set.
            BaseFont bf = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, true);
            over.setFontAndSize(bf, 18);
            over.setTextMatrix(30, 30);
            // Anchors the left end of the text at x 230, y 430 in points from the page's
            // lower-left corner and rotates it 45 degrees counterclockwise.
            over.showTextAligned(Element.ALIGN_LEFT, "NORTHWIND CAMS", 230, 430, 45);
            over.endText();
            //4.关闭PdfStamper
            stamp.close();
            //5.关闭reader
            reader.close();
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 为 PDF 文档添加页眉页脚
    public static void addHeader() {
        //1. 创建Document对象
        Document doc = new Document();

        //2. 创建writer对象
        PdfWriter writer = null;// 分页的时候使用writer
        // The writer is kept because the page event and page numbers need it; both failure paths
        // return early, so setPageEvent never sees null.
        try {
            writer = PdfWriter.getInstance(doc,
                    new FileOutputStream(Constant.SDPath.PATH_SYSTEM_ROOT + "setHeaderFooter.pdf"));
        } catch (DocumentException e) {
            e.printStackTrace();
            return;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        //3. 设置PDF的页面事件
        writer.setPageEvent(new PdfPageEventHelper() {

            @Override
            public void onEndPage(PdfWriter writer, Document document) {
                PdfContentByte cb = writer.getDirectContent();
                // saveState and restoreState wrap the drawing so the font set here does not carry
                // over into later drawing on the same content layer.
                cb.saveState();
                cb.beginText();
                BaseFont bf = null;
                try {
                    bf = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cb.setFontAndSize(bf, 10);

                // top(-20) is 20 points above the top margin. With the default A4 page and
                // 36-point margins, top() is 806 and y is 826; bottom(-20) below gives 36 - 20 =
                // 16.
                float y = document.top(-20);//页眉的y坐标
                cb.showTextAligned(Element.ALIGN_LEFT, "H-Left", document.left(), y, 0);//左页眉
                // Centers on the midpoint of the margins, (36 + 559) / 2 = 297.5 on default A4;
                // getPageNumber is the page now ending, so the two pages read "1 page" and "2
                // page".
                cb.showTextAligned(Element.ALIGN_CENTER, writer.getPageNumber() + " page",
                        (document.right() + document.left()) / 2, y, 0); //中页眉
                cb.showTextAligned(Element.ALIGN_RIGHT, "H-Right", document.right(), y, 0);//右页眉
                float y2 = document.bottom(-20);//页脚的y坐标
                cb.showTextAligned(Element.ALIGN_LEFT, "NC", document.left(), y2, 0);
                cb.showTextAligned(Element.ALIGN_CENTER, writer.getPageNumber() + " page",
                        (document.right() + document.left()) / 2, y2, 0);
                cb.showTextAligned(Element.ALIGN_RIGHT, "NORTHWIND CAMS", document.right(), y2, 0);
                cb.endText();
                cb.restoreState();
            }
        });
        //4. 打开pdf
        doc.open();
        //5. 添加内容
        try {
            doc.add(new Paragraph("1 page"));
            // Forces a second page so the header and footer events run twice with different page
            // numbers.
            doc.newPage();
            doc.add(new Paragraph("2 page"));
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        //6. 关闭pdf
        doc.close();

    }

    // creating chunk
    public static void addChunk() {
        // 1.
        Document document = new Document();
        try {
            // 2.
            PdfWriter.getInstance(document,
                    new FileOutputStream(Constant.SDPath.PATH_SYSTEM_ROOT + "addChunk.pdf"));
            // 3.打开pdf
            document.open();
            // 4.
            Chunk chunk = new Chunk("China");
            // Chunks added directly flow inline on one line until a NEWLINE chunk breaks it.
            document.add(chunk);
            document.add(new Chunk(" "));
            Font f = new Font(Font.FontFamily.HELVETICA, 6.0f,
                    Font.BOLD, BaseColor.WHITE);
            Chunk ch2 = new Chunk("chinese", f);
            // The four numbers widen the black background box by 1, 0.5, 1 and 1.5 points on the
            // left, bottom, right and top of the text.
            ch2.setBackground(BaseColor.BLACK, 1f, 0.5f, 1f, 1.5f);
            // A rise of 6 points lifts the small white text above the baseline like a superscript.
            ch2.setTextRise(6.0f);
            document.add(ch2);
            document.add(Chunk.NEWLINE);
            document.add(new Chunk("Japan"));
            document.add(new Chunk(" "));
            Font f2 = new Font(Font.FontFamily.HELVETICA, 6.0f,
                    Font.BOLD, BaseColor.WHITE);
            Chunk ch3 = new Chunk("japanese", f2);
            ch3.setBackground(BaseColor.BLACK, 1f, 0.5f, 1f, 1.5f);
            ch3.setTextRise(6.0f);
            // The underline is 0.2 points thick and sits 2 points below the baseline.
            ch3.setUnderline(0.2f, -2f);
            document.add(ch3);
            document.add(Chunk.NEWLINE);
            document.newPage();
            document.add(new Phrase("Phrase page"));
            Phrase ph1 = new Phrase();
            Chunk ck1 = new Chunk("China");
            ck1.setUnderline(0.2f, -2f);
            ph1.add(ck1);
            ph1.add(new Chunk(","));
            ph1.add(new Chunk(" "));
            ph1.add(new Chunk("chinese"));
            // Leading sets 24 points between baselines for the lines of this phrase.
            ph1.setLeading(24);
            document.add(ph1);
            Phrase ph2 = new Phrase();
            Chunk ck2 = new Chunk("Japan");
            ck2.setUnderline(0.2f, -2f);
            ph2.add(ck2);
            ph2.add(new Chunk(","));
            ph2.add(new Chunk(" "));
            ph2.add(new Chunk("japanese"));
            ph2.setLeading(24);
            document.add(ph2);
            document.newPage();
            document.add(new Paragraph("Paragraph page"));
            Paragraph pg = new Paragraph();
            pg.add(new Chunk("China "));
            pg.add(new Chunk("chinese"));
            pg.add(Chunk.NEWLINE);
            pg.add(new Phrase("Japan "));
            pg.add(new Phrase("japanese"));
            document.add(pg);
            document.newPage();
            // Three nesting levels: a numbered outer list, lettered lowercase lists of titles
            // inside it, and unnumbered lists of names inside those.
            List list = new List(true);
            // Gives 10 countries with 5 titles each and 3 name lines per title, 150 name lines in
            // all; for i = 0 the item reads "country1: 100 movies".
            for (int i = 0; i < 10; i++) {
                // 每个国家的计划
                ListItem item = new ListItem(String.format("%s: %d movies", "country" + (i + 1), (i + 1) * 100), new Font(Font.FontFamily.HELVETICA, 6.0f,
                        Font.BOLD, BaseColor.WHITE));
                List movielist = new List(true, true);
                movielist.setLowercase(List.LOWERCASE);
                for (int j = 0; j < 5; j++) {
                    ListItem mixitem = new ListItem("Title" + (j + 1));
                    List namelist = new List(false);
                    for (int k = 0; k < 3; k++) {
                        namelist.add(String.format("%s, %s", "Name1" + (k + 1), "Name2" + (k + 1)));
                    }
                    mixitem.add(namelist);
                    movielist.add(mixitem);
                }
                item.add(movielist);
                list.add(item);
            }
            document.add(list);
            document.close();
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }


    }

    /** True once the report is written; false if a picture or the file could not be had. */
    public static boolean savePdf(Context context, java.util.List<NewNotesNodatabase> beans, int type) {

        // Every checked failure below ends in the shared catch blocks and the false return.
        try {
            String pdfName = "NC R-Series Travel Report " +
                    DateUtil.getDays(new Date());


            // step 1
            Document document = new Document();

            // step 2
            // FileOutputStream replaces any existing file that has the same name.
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(Constant.SDPath.IMAGE_PDF_SD_PATH + pdfName + ".pdf"));
            // The same month-and-year string serves as the metadata subject and as the subtitle on
            // the first page.
            String date = DateUtil.formatEnMMMMyyyy();
            document.addAuthor("NORTHWIND CAMS");
            document.addTitle("Travel Report");
            document.addSubject(date);
            document.addKeywords("NC");

            // step 3
            document.open();

            // 图片宽度
            int picw = 170;
            // step 4
            //first page
            Paragraph pg = new Paragraph();
            Font f1 = new Font(Font.FontFamily.HELVETICA, 28.0f, Font.BOLD, BaseColor.BLACK);
            Font f2 = new Font(Font.FontFamily.HELVETICA, 20.0f, Font.NORMAL, BaseColor.BLACK);
            pg.add(new Chunk("Travel Report", f1));
            pg.add(Chunk.NEWLINE);
            pg.add(Chunk.NEWLINE);
            pg.add(new Chunk(date, f2));
            pg.add(Chunk.NEWLINE);
            document.add(pg);
            document.add(new Chunk(Chunk.NEWLINE));
            // The note pictures go on the under-content layer through absolute positions only, so
            // they do not move the document's text flow.
            PdfContentByte cb = writer.getDirectContentUnder();

            //准备总数图片
            Image totalImg = Image.getInstance(Constant.SDPath.IMAGE_PDF_IMG_SD_PATH + "totalSum.png");
            totalImg.setAlignment(Image.TEXTWRAP);
            // The position is the picture's lower-left corner; on default A4 that is x 359, y 756.
            // scaleToFit then keeps the aspect ratio inside a 200 by 60 box.
            totalImg.setAbsolutePosition(document.right() - 200, document.top() - 50);
            totalImg.scaleToFit(200, 60);
            document.add(totalImg);

            String title = "";
            BaseColor color = null;
            // Any type other than 1 or 0 leaves the title empty and the colour null.
            if (type == 1) {
                title = "BUSINESS";
                color = new BaseColor(164, 222, 248);
            } else if (type == 0) {
                title = "PERSONAL";
                color = new BaseColor(252, 208, 186);
            }
            Font f4 = new Font(Font.FontFamily.HELVETICA, 8.0f, Font.NORMAL, BaseColor.BLACK);
            PdfContentByte cb2 = writer.getDirectContent();
            ColumnText ct = new ColumnText(cb2);

            Chunk chunk = new Chunk(title, f4);
            chunk.setBackground(color, 5f, 1.5f, 5f, 1.5f);
            chunk.setTextRise(10.0f);
            ct.addElement(chunk);
            // The column spans x 340 to 500 and y 100 to 795, and its text starts from the top.
            // go() draws it once, so the tag appears only on the first page.
            ct.setSimpleColumn(500, 100, 340, 795);
            ct.go();

            float x = 0;
            float y = 0;
            //具体图片，每行3张，每页12张
            for (int i = 1; i <= beans.size(); i++) {
                NewNotesNodatabase nnd = beans.get(i - 1);

                // There must be one PNG per note, named by its raw date. A missing file throws
                // here, ends the whole report and makes savePdf return false.
                Image img0 = Image.getInstance(Constant.SDPath.IMAGE_PDF_IMG_SD_PATH + nnd.getDateRaw() + ".png");
                img0.setAlignment(Image.TEXTWRAP);
                // On default A4 the first picture's lower-left corner is at x 36, y 806 - 40 - 170
                // = 596. The next two sit at x 216 and 396, and the fourth row is at y 86.
                // scaleToFit may shrink a picture within its 170 by 170 cell, but its lower-left
                // corner stays fixed.
                img0.setAbsolutePosition(document.left() + x, document.top() - 40 - picw - y);
                img0.scaleToFit(picw, picw);
                cb.addImage(img0);
                // Steps 180 points across, the 170-point cell plus a 10-point gap; rows step 170
                // points down with no gap.
                x = x + picw + 10;
                //	下一行
                if (i % 3 == 0) {
                    y = y + picw;
                    x = 0;
                }
                //	每一页的末尾内容的指定位置
                if (i % 12 == 0) {

                    //左logo图片
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The drawable is decoded and re-encoded as PNG in memory because
                    // Image.getInstance takes bytes here; for PNG, Android ignores the quality
                    // value of 100.
                    Bitmap bmpLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.kb_logo);
                    bmpLogo.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    Image img = Image.getInstance(baos.toByteArray());
                    img.setAlignment(Image.TEXTWRAP);
                    img.scaleToFit(44, 44);
                    // Places the logo 20 points below the bottom margin, at y 16 on default A4.
                    img.setAbsolutePosition(document.left(), document.bottom() - 20);
                    document.add(img);
                    //右logo图片
                    ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
                    Bitmap bmpLogo2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.kaiser_logo);
                    bmpLogo2.compress(Bitmap.CompressFormat.PNG, 100, baos2);
                    Image img2 = Image.getInstance(baos2.toByteArray());
                    img2.setAlignment(Image.TEXTWRAP);
                    img2.setAbsolutePosition(document.right() - 100, document.bottom() - 20);
                    img2.scaleToFit(104, 11);
                    document.add(img2);
                    //新的一页
                    document.newPage();
                    x = 0;
                    y = 0;
                }


            }
            //最后一页的左logo图片
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Bitmap bmpLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.kb_logo);
            bmpLogo.compress(Bitmap.CompressFormat.PNG, 100, baos);
            Image img = Image.getInstance(baos.toByteArray());
            img.setAlignment(Image.TEXTWRAP);
            img.scaleToFit(44, 44);
            img.setAbsolutePosition(document.left(), document.bottom() - 20);
            document.add(img);
            //右logo图片
            ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
            Bitmap bmpLogo2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.kaiser_logo);
            bmpLogo2.compress(Bitmap.CompressFormat.PNG, 100, baos2);
            Image img2 = Image.getInstance(baos2.toByteArray());
            img2.setAlignment(Image.TEXTWRAP);
            // Logs the image's left and right edges before any position is set.
            Log.d("devlog", "img2 " + img2.getLeft() + "---" + img2.getRight());


            // x is 459 on default A4; the image can be up to 104 points wide, so it may reach up
            // to 4 points past the right margin.
            img2.setAbsolutePosition(document.right() - 100, document.bottom() - 20);
            img2.scaleToFit(104, 11);
            document.add(img2);
            // step 5
            document.close();
            return true;
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached after any caught DocumentException or IOException, including a missing picture.
        return false;

    }

    //creating anchor
    public static void addAnchor() {
        Document document = new Document();
        try {
            PdfWriter.getInstance(document, new FileOutputStream(Constant.SDPath.PATH_SYSTEM_ROOT + "addAnchor.pdf"));
            document.open();
            // adding an anchor as name
            Paragraph pg = new Paragraph();
            Anchor anchor = new Anchor("china", new Font(Font.FontFamily.HELVETICA, 14.0f, Font.BOLD, BaseColor.BLUE));
            // The anchor is both a named destination "CN" and a link to an external URL.
            anchor.setName("CN");
            anchor.setReference("http://www.china.com");
            pg.add(anchor);
            pg.add(String.format(": %d sites", 10000));
            document.add(pg);
            document.newPage();
            Anchor anchor3 = new Anchor("Go to first page.", new Font(Font.FontFamily.HELVETICA, 14.0f,
                    Font.BOLD, BaseColor.BLUE));
            // "#CN" makes this text a link to the named destination on the first page.
            anchor3.setReference("#CN");
            document.add(anchor3);
            document.newPage();

            // The image path is relative; if it cannot be read, the IOException is caught below,
            // which closes the document with the two pages added so far.
            Image image = Image.getInstance("resource/ic_launcher.png");
            image.setAlignment(Image.TEXTWRAP);
            image.setBorder(Image.BOX);
            image.setBorderWidth(10f);
            image.setBorderColor(BaseColor.WHITE);
            // The 72-point height limit decides the scale unless the image is far wider than it is
            // tall; -30 degrees turns it clockwise.
            image.scaleToFit(1000, 72);
            image.setRotationDegrees(-30);

            document.add(image);
            document.newPage();

            Paragraph title = new Paragraph("Title");
            // Chapter number 1 numbers its children: the section as 1.1 and the sub section
            // beneath it.
            Chapter chapter = new Chapter(title, 1);

            Paragraph title2 = new Paragraph("Section A");
            Section section = chapter.addSection(title2);
            // The outline shows "bmk" instead of the section title, and that entry starts
            // collapsed.
            section.setBookmarkTitle("bmk");
            section.setIndentation(30);
            section.setBookmarkOpen(false);
            // This style drops the trailing dot, giving "1.1 Section A" rather than "1.1. Section
            // A".
            section.setNumberStyle(Section.NUMBERSTYLE_DOTTED_WITHOUT_FINAL_DOT);
            Paragraph sTitle = new Paragraph("Sub Section A");
            Section subSection = section.addSection(sTitle);

            //设置子小节
            subSection.setIndentationLeft(20);
            // A depth of 1 shows only the sub section's own number, not the full dotted chain.
            subSection.setNumberDepth(1);

            document.add(chapter);

            document.close();
        } catch (DocumentException | IOException e) {
            e.printStackTrace();
            // Keeps the pages added before the failure.
            document.close();
        }


    }

}

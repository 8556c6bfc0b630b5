/*
 * Builds a sales invoice as a PDF with iText and writes it straight into an HTTP servlet response.
 * PdfInvoice and PdfInvoice58 each open an A4 document and add four sections in order: a
 * three-column header from kepala, the item table from badan, a signer block from kaki and a
 * notice box from perhatian. Then they close the document. Store and transaction data arrive as
 * string arrays from the Toko and Penjualan fields and are read by fixed index. The ver argument
 * picks the table style: "1" keeps cell borders, while "2" drops them and separates blocks with
 * dotted lines from TableParagraphLine. Each section catches DocumentException itself, prints it
 * and lets the later sections still be added.
 */
package obtatia.xposr;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.DottedLineSeparator;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import obtatia.help.XSHelp;
import obtatia.xposr.db.Db;
import obtatia.xposr.master.Toko;
import obtatia.xposr.trans.Penjualan;

public class Pdf extends Db {

	/**
	 * Helpers shared by every method of one Pdf instance; each instance creates its own set when
	 * constructed.
	 */
	XSHelp xhelp = new XSHelp();
	Toko toko = new Toko();
	/**
	 * Source of the transaction array and item rows; both PdfInvoice and badan call its detail
	 * method for the same idj.
	 */
	Penjualan tj = new Penjualan();
	
	public static void main(String[] args) {
		System.out.println("ExampleAuthor");
	}
	
	//FONT
	public Font font (String name) {
		// The starting value is the fallback, so any key not matched below, including a misspelt
		// one, yields Times Roman 12 normal, the same as "tr12". A null name makes the String
		// switch throw NullPointerException.
		Font rslt = new Font(Font.FontFamily.TIMES_ROMAN, 12);
		// Each key maps to Times Roman at the point size written in its digits (7 to 12), with the
		// style and colour given in its case.
		switch (name) {
		   case "tr12" : rslt = new Font(Font.FontFamily.TIMES_ROMAN, 12);break;
		   case "tr11" : rslt = new Font(Font.FontFamily.TIMES_ROMAN, 11);break;
		   case "tr10" : rslt = new Font(Font.FontFamily.TIMES_ROMAN, 10);break;
		   case "tr9" : rslt = new Font(Font.FontFamily.TIMES_ROMAN, 9);break;
		   case "tr8" : rslt = new Font(Font.FontFamily.TIMES_ROMAN, 8);break;
		   case "tr7" : rslt = new Font(Font.FontFamily.TIMES_ROMAN, 7);break;
		   
		   case "tr12b" : rslt = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD);break;
		   case "tr11b" : rslt = new Font(Font.FontFamily.TIMES_ROMAN, 11, Font.BOLD);break;
		   case "tr9b" : rslt = new Font(Font.FontFamily.TIMES_ROMAN, 9, Font.BOLD);break;
		   case "tr10b" : rslt = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.BOLD);break;
		   case "tr8b" : rslt = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.BOLD);break;
		   case "tr7b" : rslt = new Font(Font.FontFamily.TIMES_ROMAN, 7, Font.BOLD);break;
		   case "tr7bcg" : rslt = new Font(Font.FontFamily.TIMES_ROMAN, 7, Font.BOLD,BaseColor.GREEN);break;
		   
		   case "tr12i" : rslt = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.ITALIC);break;
		   case "tr11i" : rslt = new Font(Font.FontFamily.TIMES_ROMAN, 11, Font.ITALIC);break;
		   case "tr10i" : rslt = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.ITALIC);break;
		   case "tr9i" : rslt = new Font(Font.FontFamily.TIMES_ROMAN, 9, Font.ITALIC);break;
		   case "tr8i" : rslt = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.ITALIC);break;
		   case "tr7i" : rslt = new Font(Font.FontFamily.TIMES_ROMAN, 7, Font.ITALIC);break;
		   
		   case "tr12u" : rslt = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.UNDERLINE);break;
		   case "tr11u" : rslt = new Font(Font.FontFamily.TIMES_ROMAN, 11, Font.UNDERLINE);break;
		   case "tr10u" : rslt = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.UNDERLINE);break;
		   case "tr9u" : rslt = new Font(Font.FontFamily.TIMES_ROMAN, 9, Font.UNDERLINE);break;
		   case "tr8u" : rslt = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.UNDERLINE);break;
		   case "tr7u" : rslt = new Font(Font.FontFamily.TIMES_ROMAN, 7, Font.UNDERLINE);break;
		   
		   case "tr7cr" : rslt = new Font(Font.FontFamily.TIMES_ROMAN, 7, Font.NORMAL, BaseColor.RED);break;
		   case "tr7cg" : rslt = new Font(Font.FontFamily.TIMES_ROMAN, 7, Font.NORMAL, BaseColor.GREEN);break;  
		   
		}
		return rslt;
	}
	
	//GARIS
	public Chunk linebreak() {
		//LINE PUTUS-PUTUS
		DottedLineSeparator line = new DottedLineSeparator();
		// The percentage on the separator sets how much of the available width the dotted line
		// spans; TableParagraphLine wraps this chunk in a paragraph for a full-width cell.
		line.setPercentage(113.76673f);
		return new Chunk(line);
	}
	
	//ATTRIBUT
	public void attr(Document document) {
		//ATTRIBUT
		document.addAuthor("ExampleAuthor");
		// The creation date is taken at call time, so attr must run before document.open()
		// together with the other metadata setters.
		document.addCreationDate();
		document.addCreator("Software XPos");
	}
	
	//HEADER	
	public void kepala(Document didoc, String namatoko, String nama, String no, String tgl, String kepada, String alamat, String telp) {
		try {
			// Three columns: store block on the left, an empty spacer in the middle and the
			// recipient block on the right.
			PdfPTable header = new PdfPTable(3);
		    //PEDANALAN TABLE
	        header.setWidthPercentage(100); //Width 100%
	        header.setSpacingBefore(10f); //Space before table
	        header.setSpacingAfter(10f); //Space after table
	        //Set Column widths
	        float[] columnWidths = {3,1,3};
	        // Relative widths 3:1:3 give each side block 3/7 of the page width and the spacer 1/7.
	        header.setWidths(columnWidths);
	       
	        //KEPALA KIRI
	        PdfPCell kiri = new PdfPCell();
	        // The left cell is filled before it is added to the table, so all of its paragraphs
	        // are in place when the row is laid out.
	        kepalaKiri(kiri,namatoko,nama,no,tgl);
	        header.addCell(kiri);
	        //KEPALA TENGAH
	        PdfPCell tengah = new PdfPCell();
	        // The spacer has no content; removing its border keeps the header free of visible
	        // lines between the two blocks.
	        tengah.setBorder(PdfPCell.NO_BORDER);
	        header.addCell(tengah);
	        //KEPALA KANAN
	        PdfPCell kanan = new PdfPCell();
	        kepalaKanan(kanan,kepada,alamat,telp);
	        header.addCell(kanan);
	        
	        // If setWidths throws DocumentException, execution never reaches this line. The header
	        // table is then left out and the caller carries on.
	        didoc.add(header);
		} catch (DocumentException e) {
            e.printStackTrace();
        }
	}
	//HEADER KANAN
	public void kepalaKanan(PdfPCell kanan,String kepada, String alamat, String telp) {
		// Fills the right-hand header cell with right-aligned lines: a fixed heading, the
		// recipient, the address split into up to three lines, and the phone. The address must not
		// be null, because its length is read directly.
		kanan.setBorder(PdfPCell.NO_BORDER);
		// Negative top padding raises the block so its first line sits level with the left block,
		// which is raised the same way.
		kanan.setPaddingTop(-5);
    	//KEPADA
    	Paragraph ph4 = new Paragraph("Kepada Yth", font("tr11b"));
    	ph4.setSpacingBefore(0f);
    	ph4.setSpacingAfter(0f);
    	ph4.setAlignment(Paragraph.ALIGN_RIGHT);
    	//NAMA KEPADA
    	Paragraph ph5 = new Paragraph(kepada, font("tr11"));
    	ph5.setSpacingBefore(0f);
    	ph5.setSpacingAfter(3f);
    	ph5.setAlignment(Paragraph.ALIGN_RIGHT);
    	//HOLDER KETERANGAN KIRI - KANAN
    	kanan.addElement(ph4);
    	kanan.addElement(ph5);
    	//PANJANG STRING ALAMAT MAX 40 CHAR
    	if (alamat.length()<=40) {
    		
	    	// An address of up to 40 characters fits on a single line; the -5 spacing tightens the
	    	// gap to the line above.
	    	Paragraph ph6 = new Paragraph(alamat, font("tr10"));
	    	ph6.setSpacingBefore(-5f);
	    	ph6.setAlignment(Paragraph.ALIGN_RIGHT);
	        	
	    	kanan.addElement(ph6);
    	} else if (alamat.length()<=80) {
    		
    		// For 41 to 80 characters, the first line ends just after the first space found at or
    		// after index 39. For example, a 50-character address with a space at index 42 gives
    		// characters 0 to 42 here and 43 to 49 on the next line. If no space occurs from index
    		// 39 on, indexOf returns -1, so this line is empty and the next holds the whole
    		// address.
    		Paragraph ph6 = new Paragraph(alamat.substring(0,alamat.indexOf(" ",39)+1), font("tr10"));
    		ph6.setSpacingBefore(-5f);
    		ph6.setAlignment(Paragraph.ALIGN_RIGHT);

    		// Starts at the same computed break as the line above, so the two substrings always
    		// join back into the full address.
    		Paragraph ph7 = new Paragraph(alamat.substring(alamat.indexOf(" ",39)+1,alamat.length()), font("tr10"));
    		ph7.setSpacingBefore(-5f);
    		ph7.setAlignment(Paragraph.ALIGN_RIGHT);
  
    		kanan.addElement(ph6);
    		kanan.addElement(ph7);
    	} else {

    		Paragraph ph6 = new Paragraph(alamat.substring(0,alamat.indexOf(" ",39)+1), font("tr10"));
    		ph6.setSpacingBefore(-5f);
    		ph6.setAlignment(Paragraph.ALIGN_RIGHT);

    		// The second break uses the first space at or after index 79, in the same way, giving
    		// up to three lines; with no such space the rest goes on line two.
    		int pecah = alamat.indexOf(" ",79)+1;
    		// indexOf returned -1 and pecah became 0, so pecah is moved to the end of the string.
    		// ph7 then takes the rest and ph8 below is empty.
    		if (pecah==0) { pecah = alamat.length(); }
    		Paragraph ph7 = new Paragraph(alamat.substring(alamat.indexOf(" ",39)+1,pecah), font("tr10"));
    		ph7.setSpacingBefore(-5f);
    		ph7.setAlignment(Paragraph.ALIGN_RIGHT);

    		// The third line runs from the second break to the end. It is empty when no space was
    		// found at or after index 79, or when the space found there ends the string.
    		Paragraph ph8 = new Paragraph(alamat.substring(pecah,alamat.length()), font("tr10"));
    		ph8.setSpacingBefore(-5f);
    		ph8.setAlignment(Paragraph.ALIGN_RIGHT);
  
    		kanan.addElement(ph6);
    		kanan.addElement(ph7);
    		kanan.addElement(ph8);
    		
    	}
    	//TELPON KANAN
    	Paragraph ph9 = new Paragraph(telp,font("tr10"));
    	// The phone line is added after the address lines in every branch, so it always closes the
    	// right-hand block.
    	ph9.setSpacingBefore(-5f);
    	ph9.setAlignment(Paragraph.ALIGN_RIGHT);  	
        	kanan.addElement(ph9);
	}
	//HEADER KIRI
	public void kepalaKiri(PdfPCell kiri, String nama,String nama1,String no,String tgl) {
		// Fills the left-hand header cell with two name lines, the INVOICE label, the transaction
		// number and the formatted date, in that order. Zero left padding aligns the text with the
		// table edge.
		kiri.setBorder(PdfPCell.NO_BORDER);
		kiri.setPaddingTop(-5);
		kiri.setPaddingLeft(0);
		//NAMA TOKO
    	Paragraph ph = new Paragraph(nama, font("tr11b"));
    	ph.setSpacingBefore(0f);
    	ph.setSpacingAfter(0f);
    	//NAMA PEMILIK TOKO
    	Paragraph ph1 = new Paragraph(nama1, font("tr9i"));
    	ph1.setSpacingBefore(-3f);
    	// The second name line is indented 60 points and pulled up 3 points, so it sits under and
    	// to the right of the first line.
    	ph1.setIndentationLeft(60f);
    	//INV
    	Paragraph ph2 = new Paragraph("INVOICE", font("tr10"));
    	ph2.setSpacingBefore(0f);
    	ph2.setSpacingAfter(0f);
    	//NO TRANSAKSI
    	Paragraph ph3 = new Paragraph("No.   "+no, font("tr10"));
    	ph3.setSpacingBefore(0f);
    	//TANGGAL
    	Paragraph ph4 = new Paragraph("Tgl.  "+tgl, font("tr10"));
    	ph4.setSpacingBefore(-5f);
    	//HOLDER KETERANGAN KIRI - KANAN
    	kiri.addElement(ph);
    	kiri.addElement(ph1);
    	kiri.addElement(ph2);
    	kiri.addElement(ph3);
    	kiri.addElement(ph4);
    	
	}
	
	//KAKI
	public void kaki(Document document, String petugas) {
		try {
			// Signer block: two empty borderless cells fill the left columns, so the underlined
			// name lands in the right-hand column.
			PdfPTable pdfTable2 = new PdfPTable(3);
			//PEDANALAN TABLE
	        pdfTable2.setWidthPercentage(100); //Width 100%
	        pdfTable2.setSpacingBefore(10f); //Space before table
	        pdfTable2.setSpacingAfter(10f); //Space after table
	        //Set Column widths
	        float[] columnWidths2 = {4f,4f,3f};
	        // Relative widths 4:4:3 give the name column 3/11 of the page width.
	        pdfTable2.setWidths(columnWidths2);
	        
	        //HOLDER 1
	        PdfPCell cell1b = new PdfPCell();
	        // Only this first cell sits in a single row; the next two each span two rows.
	        cell1b.setPaddingTop(-2f);
	        cell1b.setPaddingBottom(4f);
	        cell1b.setPaddingLeft(4f);
	        cell1b.setBorder(PdfPCell.NO_BORDER);        
	        pdfTable2.addCell(cell1b);
	        //HOLDER 2
	        PdfPCell cell2b = new PdfPCell();
	        // Spanning two rows keeps this empty cell beside both rows of the name column, so
	        // nothing else can flow into that space.
	        cell2b.setRowspan(2);
	        cell2b.setBorder(PdfPCell.NO_BORDER);
	        pdfTable2.addCell(cell2b);
	        //HOLDER 3
	        PdfPCell cell3b = new PdfPCell();
	        cell3b.setRowspan(2);
	        cell3b.setBorder(PdfPCell.NO_BORDER);
	        //NAMA PETUGAS
	    	Paragraph phpetugas = new Paragraph(petugas, font("tr10u"));
	    	phpetugas.setSpacingBefore(0f);
	    	phpetugas.setAlignment(Paragraph.ALIGN_LEFT);
	    	// The leading newline pushes the name down one line, leaving room above it for a
	    	// signature.
	    	cell3b.addElement(Chunk.NEWLINE);
	    	cell3b.addElement(phpetugas);
	        pdfTable2.addCell(cell3b);
	        
	        document.add(pdfTable2);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
	}
	
	//PERHATIAN
	public void perhatian(Document document) {
		try {
			// Notice row: the first of three equal columns holds the red-bordered notice, and the
			// other two are empty borderless cells that complete the row.
			PdfPTable pdfTable3 = new PdfPTable(3);
			//PEDANALAN TABLE
	        pdfTable3.setWidthPercentage(100); //Width 100%
	        //Set Column widths
	        float[] columnWidths3 = {2f,2f,2f};
	        // Three equal weights give each column one third of the page width, so the notice box
	        // is one third wide.
	        pdfTable3.setWidths(columnWidths3);
	        //HOLDER
	        PdfPCell cell1c = new PdfPCell();
	        cell1c.setVerticalAlignment(Element.ALIGN_BOTTOM);
	        cell1c.setPaddingLeft(4f);
	        // Variable borders are switched on so that the four per-side colours set below are
	        // applied.
	        cell1c.setUseVariableBorders(true);
	        cell1c.setBorderColorTop(BaseColor.RED);
	        cell1c.setBorderColorBottom(BaseColor.RED);
	        cell1c.setBorderColorLeft(BaseColor.RED);
	        cell1c.setBorderColorRight(BaseColor.RED);
	        //JUDUL
	        Paragraph ph7 = new Paragraph("PERHATIAN !!!", font("tr7b"));
	        ph7.setAlignment(Element.ALIGN_CENTER);
	        //PERHATIAN
	        Paragraph ph8 = new Paragraph("Barang-barang yang sudah dibeli tidak boleh dikembalikan kecuali sudah ada perjanjian", font("tr7"));
	        ph8.setAlignment(Element.ALIGN_CENTER);
	        //KETERANGAN TERIMAKASIH
	        Paragraph ph9 = new Paragraph("Terima Kasih", font("tr7b"));
	        ph9.setAlignment(Element.ALIGN_CENTER);  
	        cell1c.addElement(ph7);
	        cell1c.addElement(ph8);
	        cell1c.addElement(ph9);
	        pdfTable3.addCell(cell1c);
	        // The variable is reused for fresh empty cells; the notice cell is already in the
	        // table, so reassigning the variable does not change it.
	        cell1c = new PdfPCell();
	        cell1c.setBorder(PdfPCell.NO_BORDER);
	        pdfTable3.addCell(cell1c);
	        cell1c = new PdfPCell();
	        cell1c.setBorder(PdfPCell.NO_BORDER);
	        pdfTable3.addCell(cell1c);
	        document.add(pdfTable3);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
	}
	
	//BADAN
	
	public PdfPCell badan_item_cellproperties(PdfPCell cell) {
		// Applies the padding used by every item cell and returns the same cell object, so callers
		// may ignore the return value.
		cell.setPaddingTop(2f);
        cell.setPaddingLeft(5f);
        cell.setPaddingRight(5f);
        return cell;
	}
	/**
	 * Style for total, payment, amount-in-words and note cells: a fixed 18-point height and
	 * padding, applied to the cell passed in and returned.
	 */
	public PdfPCell badan_jml_cellproperties(PdfPCell cell) {
		cell.setFixedHeight(18f);
		cell.setPaddingTop(3f);
        cell.setPaddingRight(5f);
        return cell;
	}
	public void TableParagraphLine (PdfPTable pdfTable) {   
		// A dotted line inside a borderless, centred cell spanning the row; the -15 top padding
		// pulls the line up toward the row above.
		Paragraph pline = new Paragraph(linebreak());
    	PdfPCell p5 = new PdfPCell();
        p5.setColspan(8);
        p5.setPaddingTop(-15f);
        p5.setHorizontalAlignment(Element.ALIGN_CENTER);
        p5.setBorder(PdfPCell.NO_BORDER);
        p5.addElement(pline);
        pdfTable.addCell(p5);
	}
	public void Item_tableHeader (PdfPTable pdfTable,String ver) {
    	// With ver "2" the header is framed by dotted lines above and below and its cells lose
    	// their borders; any other value keeps the default cell borders.
    	if (ver.equals("2")) {
    		TableParagraphLine(pdfTable);
        }
    	//NO
        PdfPCell c1 = new PdfPCell(new Phrase("NO", font("tr9b")));
        c1.setHorizontalAlignment(Element.ALIGN_CENTER);
        if (ver.equals("2")) {
        	c1.setBorder(Rectangle.NO_BORDER);
        }
        pdfTable.addCell(c1);
        
        //PLU
        c1 = new PdfPCell(new Phrase(" PLU", font("tr9b")));
        c1.setHorizontalAlignment(Element.ALIGN_LEFT);
        if (ver.equals("2")) {
        	c1.setBorder(Rectangle.NO_BORDER);
        }
        pdfTable.addCell(c1);
        
        //URAIAN
        c1 = new PdfPCell(new Phrase(" URAIAN", font("tr9b")));
        c1.setHorizontalAlignment(Element.ALIGN_LEFT);
        if (ver.equals("2")) {
        	c1.setBorder(Rectangle.NO_BORDER);
        }
        pdfTable.addCell(c1);
        
        //QTY
        c1 = new PdfPCell(new Phrase("QTY", font("tr9b")));
    	c1.setHorizontalAlignment(Element.ALIGN_CENTER);
    	// QTY spans two columns because each item row fills them with two values, item[i][8]
    	// right-aligned and item[i][7] left-aligned. NO, PLU and URAIAN take one column each, then
    	// QTY two, HARGA one and JUMLAH one, which makes the seven columns of badan's table.
    	c1.setColspan(2);
        if (ver.equals("2")) {
        	c1.setBorder(Rectangle.NO_BORDER);
        }
        pdfTable.addCell(c1);
        
        //HARGA
        Paragraph prp = new Paragraph("(Rp.)", font("tr9b"));
        prp.setAlignment(Element.ALIGN_CENTER);
        c1 = new PdfPCell();
    	Paragraph phrg = new Paragraph("HARGA", font("tr9b"));
    	phrg.setSpacingAfter(-5f);
    	phrg.setAlignment(Element.ALIGN_CENTER);
    	c1.addElement(phrg);
    	c1.addElement(prp);
    	c1.setPaddingTop(-2f);
    	c1.setHorizontalAlignment(Element.ALIGN_CENTER);
        if (ver.equals("2")) {
        	c1.setBorder(Rectangle.NO_BORDER);
        }
        pdfTable.addCell(c1);
        
        //JUMLAH
        c1 = new PdfPCell();
    	Paragraph pjml = new Paragraph("JUMLAH", font("tr9b"));
    	pjml.setSpacingAfter(-5f);
    	pjml.setAlignment(Element.ALIGN_CENTER);
    	c1.addElement(pjml);
    	c1.addElement(prp);
    	c1.setPaddingTop(-2f);
    	c1.setHorizontalAlignment(Element.ALIGN_CENTER);
        if (ver.equals("2")) {
        	c1.setBorder(Rectangle.NO_BORDER);
        }
        pdfTable.addCell(c1);
        
        // The closing dotted line separates the header from the first item row in the borderless
        // style.
        if (ver.equals("2")) {
        	TableParagraphLine(pdfTable);
        }  	
	}
	public void Item_tableBody (PdfPTable pdfTable,String ver, String jml_harga, String qty, String[][] item) throws SQLException, ClassNotFoundException {
		// qty must be an integer string; parseInt throws NumberFormatException otherwise, before
		// any cell is added.
		int jml_qty = Integer.parseInt(qty); 
		// A total quantity of 0 skips all item rows, but the totals row below is still added.
		if (jml_qty!=0) {
			for (int i=0;i<item.length;i++) {
	        	// Each item gives seven cells, one per column. The row number is i+1, and each
	        	// item row must hold at least 11 entries because indices up to 10 are read.
	        	PdfPCell c2 = new PdfPCell(new Phrase(Integer.toString(i+1), font("tr9")));
	        	if (ver.equals("1")) {
	        		c2.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
	        	} else {
	        		c2.setBorder(PdfPCell.NO_BORDER);
	        	}
	        	c2.setHorizontalAlignment(Element.ALIGN_CENTER);
	        	badan_item_cellproperties(c2);  
		        pdfTable.addCell(c2);
		        
	        	// In both branches this cell has no border, so item[i][4] never shows side lines,
	        	// whatever ver is.
	        	c2 = new PdfPCell(new Phrase(item[i][4], font("tr9")));
	        	if (ver.equals("1")) {
	        		c2.setBorder(PdfPCell.NO_BORDER);
	        	} else {
	        		c2.setBorder(PdfPCell.NO_BORDER);
	        	}
	        	badan_item_cellproperties(c2);  
		        pdfTable.addCell(c2);
		        
	        	// Two fields are joined with a space in the wide description column.
	        	c2 = new PdfPCell(new Phrase(item[i][5]+" "+item[i][6], font("tr9")));
	        	if (ver.equals("1")) {
	        		c2.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
	        	} else {
	        		c2.setBorder(PdfPCell.NO_BORDER);
	        	}
	        	badan_item_cellproperties(c2);
		        pdfTable.addCell(c2);
		        
	        	// Right-aligned item[i][8] and the left-aligned cell that follows meet in the
	        	// middle of the two-column QTY area.
	        	c2 = new PdfPCell(new Phrase(item[i][8], font("tr9")));
	        	if (ver.equals("1")) {
	        		c2.setBorder(PdfPCell.NO_BORDER);
	        	} else {
	        		c2.setBorder(PdfPCell.NO_BORDER);
	        	}
	        	c2.setHorizontalAlignment(Element.ALIGN_RIGHT);
	        	badan_item_cellproperties(c2);  
		        pdfTable.addCell(c2);
		        
	        	c2 = new PdfPCell(new Phrase(item[i][7], font("tr9")));
	        	if (ver.equals("1")) {
	        		c2.setBorder(PdfPCell.NO_BORDER);
	        	} else {
	        		c2.setBorder(PdfPCell.NO_BORDER);
	        	}
	        	c2.setHorizontalAlignment(Element.ALIGN_LEFT);
	        	badan_item_cellproperties(c2);	        	 
		        pdfTable.addCell(c2);
		        
	        	c2 = new PdfPCell(new Phrase(item[i][9], font("tr9")));
	        	// These last two cells test ver against "1", while the totals below test against
	        	// "2". A ver that is neither leaves these cells with no border but the total value
	        	// cells with their default border.
	        	if (!ver.equals("1")) {
	        		c2.setBorder(PdfPCell.NO_BORDER);
	        	}
	        	c2.setHorizontalAlignment(Element.ALIGN_RIGHT);
	        	badan_item_cellproperties(c2);
	        	pdfTable.addCell(c2);
	        	
	        	c2 = new PdfPCell(new Phrase(item[i][10], font("tr9")));
	        	if (!ver.equals("1")) {
	        		c2.setBorder(PdfPCell.NO_BORDER);
	        	}
	        	c2.setHorizontalAlignment(Element.ALIGN_RIGHT);
	        	badan_item_cellproperties(c2);
	        	pdfTable.addCell(c2);
	        	
			}
		} 
		
		// In style "2" a dotted line separates the item rows from the totals.
		if (ver.equals("2")) {
        	TableParagraphLine(pdfTable);
        } 
		
		//COLLSPAN JUMLAH QTY
    	PdfPCell c3 = new PdfPCell(new Phrase("Qty", font("tr9")));
    	if (ver.equals("1")) {
    		c3.setBorder(Rectangle.TOP | Rectangle.LEFT | Rectangle.RIGHT);
    	} else {
    		c3.setBorder(PdfPCell.NO_BORDER);
    	}
    	// The totals row is built as 3 + 1 + 2 + 1 = 7 columns: the "Qty" label, the quantity, the
    	// "Jumlah" label and the total amount.
    	c3.setColspan(3);
    	c3.setHorizontalAlignment(Element.ALIGN_RIGHT);
    	badan_jml_cellproperties(c3);
    	pdfTable.addCell(c3);
    	
    	// The quantity shown is the parsed int, so a value such as "007" prints as 7.
    	c3 = new PdfPCell(new Phrase(Integer.toString(jml_qty), font("tr9b")));
    	if (ver.equals("2")) {
    		c3.setBorder(PdfPCell.NO_BORDER);
    	}
    	c3.setHorizontalAlignment(Element.ALIGN_RIGHT);
    	badan_jml_cellproperties(c3);
    	pdfTable.addCell(c3);
    	

    	c3 = new PdfPCell(new Phrase("Jumlah", font("tr9")));
    	if (ver.equals("1")) {
    		c3.setBorder(Rectangle.TOP | Rectangle.LEFT | Rectangle.RIGHT);
    	} else {
    		c3.setBorder(PdfPCell.NO_BORDER);
    	}
    	c3.setColspan(2);
    	c3.setHorizontalAlignment(Element.ALIGN_RIGHT);
    	badan_jml_cellproperties(c3);
    	pdfTable.addCell(c3);
    	
    	// The total is shown exactly as received; only the amount in words below strips the dots.
    	c3 = new PdfPCell(new Phrase(jml_harga, font("tr9b")));
    	if (ver.equals("2")) {
    		c3.setBorder(PdfPCell.NO_BORDER);
    	}
    	c3.setHorizontalAlignment(Element.ALIGN_RIGHT);
    	badan_jml_cellproperties(c3);
    	pdfTable.addCell(c3);	
	}
	
	public void  Item_tableBodyTerbilang (PdfPTable pdfTable, int colspan, String ver, String jml) {
		if (ver.equals("2")) {
        	TableParagraphLine(pdfTable);
        }
		// Dots are removed before conversion, so "1.250.000" reaches terbilang as "1250000". Its
		// result is placed directly before "Rupiah" with no space added here.
		PdfPCell c4 = new PdfPCell(new Phrase("# "+xhelp.terbilang(jml.replace(".", ""))+"Rupiah #", font("tr10i")));
		if (ver.equals("2")) {
    		c4.setBorder(PdfPCell.NO_BORDER);
    	}
		// The span comes from the caller; badan passes 8.
		c4.setColspan(colspan);
		c4.setHorizontalAlignment(Element.ALIGN_LEFT);
		badan_jml_cellproperties(c4);
		c4.setPaddingLeft(5f);
    	pdfTable.addCell(c4);
    	 // In style "2" the amount in words is framed by dotted lines above and below.
    	 if (ver.equals("2")) {
 	        
	         	TableParagraphLine(pdfTable);
	         
	     }
	}
	
	/**
	 * Reads the transaction and its items itself, so callers pass only dbname and idj. Fields used
	 * are j[6] total, j[14] quantity, j[11] status, j[7] and j[8] payment amounts, and j[9] note.
	 */
	public void badan(Document didoc, String dbname, String ver,String idj) throws SQLException, ClassNotFoundException {
		// j is read before the try block, so SQLException or ClassNotFoundException from the
		// lookup propagates to the caller and the table is never built.
		String[] j = tj.detail(dbname,idj);
		String jml =j[6];
		String jml_qty =j[14];
		String [][] item= tj.listItem(dbname, idj);

		try {
			//TOTAL HARGA		
			PdfPTable pdfTable = new PdfPTable(7);
			pdfTable.setWidthPercentage(100); //Width 100%
			pdfTable.setSpacingBefore(0f); //Space before table
			pdfTable.setSpacingAfter(0f); //Space after table
			
			//Set Column widths
			
		    float[] columnWidths1 = {2f, 4f, 21f, 2f, 2f, 6f, 6f};
		    // Weights 2, 4, 21, 2, 2, 6, 6 add up to 43, so the description column gets 21/43,
		    // about 49% of the width.
		    pdfTable.setWidths(columnWidths1);
		    //Header item
		    Item_tableHeader(pdfTable,  ver);
		    //item
		    Item_tableBody(pdfTable,  ver, jml,jml_qty,item);
		    //lunas
		    if (j[11].equals("selesai")) {
		    	// The two payment rows appear only when j[11] equals "selesai". Each is a 6-column
		    	// label plus one value, filling the 7 columns.
		    	PdfPCell cq2 = new PdfPCell(new Phrase("Dibayar", font("tr9")));
    			if (ver.equals("1")) {
    				cq2.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
    			} else {
    				cq2.setBorder(PdfPCell.NO_BORDER);
    			}
    			cq2.setColspan(6);
    			cq2.setHorizontalAlignment(Element.ALIGN_RIGHT);
    			badan_jml_cellproperties(cq2);
    			pdfTable.addCell(cq2);
    			//dibayar
    			cq2 = new PdfPCell(new Phrase(j[7], font("tr9")));
    			if (ver.equals("1")) {
    				cq2.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
    			} else {
    				cq2.setBorder(PdfPCell.NO_BORDER);
    			}
    			cq2.setHorizontalAlignment(Element.ALIGN_RIGHT);
    			badan_jml_cellproperties(cq2);
    			pdfTable.addCell(cq2);
    			//Sisa
    			cq2 = new PdfPCell(new Phrase("Sisa", font("tr9")));
    			if (ver.equals("1")) {
    				cq2.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
    			} else {
    				cq2.setBorder(PdfPCell.NO_BORDER);
    			}
    			cq2.setColspan(6);
    			cq2.setHorizontalAlignment(Element.ALIGN_RIGHT);
    			badan_jml_cellproperties(cq2);
    			pdfTable.addCell(cq2);
    			//sisa
    			cq2 = new PdfPCell(new Phrase(j[8], font("tr9")));
    			// Unlike the three cells above, this value cell keeps its default border when ver
    			// is not "2".
    			if (ver.equals("2")) {
	        		cq2.setBorder(PdfPCell.NO_BORDER);
	        	}
    			cq2.setHorizontalAlignment(Element.ALIGN_RIGHT);
    			badan_jml_cellproperties(cq2);
    			pdfTable.addCell(cq2);
		    }
		   
		    // The amount in words is added after the payment rows, so it follows them when they
		    // are present.
		    Item_tableBodyTerbilang(pdfTable,8,  ver, jml);
		    // The note row is added only when j[9] is non-empty; a null j[9] would throw
		    // NullPointerException here.
		    if (!j[9].equals("")) {
		    	PdfPCell cw = new PdfPCell(new Phrase("Keterangan : "+j[9], font("tr10")));
		        cw.setBorder(PdfPCell.NO_BORDER);
		        cw.setColspan(8);
		        cw.setHorizontalAlignment(Element.ALIGN_LEFT);
		        badan_jml_cellproperties(cw);
		        cw.setPaddingRight(5f);
		        pdfTable.addCell(cw);
		    }
			// The whole table is added in one call, after every row has been built.
			didoc.add(pdfTable);

        } catch (DocumentException e) {
            e.printStackTrace();
        }
	}
	
	//INVOICE
	public void PdfInvoice(HttpServletResponse response,String dbname, String ver, String idj) throws SQLException, ServletException, IOException, ClassNotFoundException {
    			
			// The content type is set before the output stream is handed to PdfWriter, so the
			// header is in place before any PDF bytes are written.
			response.setContentType("application/pdf");
			//Initialize PDF document
			float left = 20f;
			float right = 20f;
			float top = 10f;
			float bottom = 0f;
			// A4 page with 20-point side margins, a 10-point top margin and no bottom margin.
			Document document = new Document(PageSize.A4,left,right,top,bottom);
		
		//PDF    		
		try {
			//Initialize PDF writer
			PdfWriter writer = PdfWriter.getInstance(document, response.getOutputStream());
			
			// Metadata is set before document.open(), as iText accepts document information only
			// before the document is opened.
			attr(document);
			
	        document.addSubject("INVOICE-PENJUALAN");

	    	//HEADER //PDF cell
	        document.open();
			// The store array supplies t[1] and t[4] to the header; the transaction array supplies
			// the number, date, recipient fields and signer.
			String t[] = toko.detail(dbname);
			String j[] = tj.detail(dbname,idj);
	    	String tg = "";
	    	String bl = "";
	    	String th = "";
	    	String tgl = "";
	    	// j[1] must contain at least two "/" separators, or reading parts[2] throws
	    	// ArrayIndexOutOfBoundsException after the document has been opened.
	    	String parts[] = j[1].split("/");
	    	tg = parts[0]; 
	    	bl = parts[1]; 
	    	th = parts[2]; 
	    	// The middle part goes through xhelp.AngkaBulan, and the three parts are joined with
	    	// single spaces.
	    	tgl = tg+" "+xhelp.AngkaBulan(bl)+" "+th;
	    	// Recipient, address and phone come from j[3], j[4] and j[5]; the address is split
	    	// into lines by kepalaKanan.
	    	kepala(document, t[1], t[4], j[0], tgl, j[3], j[4], j[5]);
	        
	    	//BADAN 
	        badan(document,dbname,ver,idj);
	        
	        //KAKI
	        kaki(document,j[12]);
	        //PERHATIAN
	        perhatian(document);
	        
	      //close document 
	        document.close();
	        // The document is closed first so all content is flushed; the writer is closed after
	        // it.
	        writer.close();
	        
		} catch (DocumentException e) {
			// A DocumentException from getInstance or from open is only printed. The response may
			// then hold an incomplete PDF, since the content type was already set.
			e.printStackTrace();
		}
		
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}		
	}
	
	//INVOICE
	public void PdfInvoice58(HttpServletResponse response,String dbname, String ver, String idj) throws SQLException, ServletException, IOException, ClassNotFoundException {

			// Runs the same steps as PdfInvoice: the same A4 page and margins, and header, body,
			// footer and notice added in the same order.
			response.setContentType("application/pdf");
			//Initialize PDF document
			float left = 20f;
			float right = 20f;
			float top = 10f;
			float bottom = 0f;
			Document document = new Document(PageSize.A4,left,right,top,bottom);

		
		//PDF    		
		try {
			//Initialize PDF writer
			PdfWriter writer = PdfWriter.getInstance(document, response.getOutputStream());
			
			attr(document);
			
	        document.addSubject("INVOICE-PENJUALAN");

	    	//HEADER //PDF cell
	        document.open();
			// The transaction is read here for the header and footer, and badan reads it again for
			// the table.
			String t[] = toko.detail(dbname);
			String j[] = tj.detail(dbname,idj);
	    	String tg = "";
	    	String bl = "";
	    	String th = "";
	    	String tgl = "";
	    	String parts[] = j[1].split("/");
	    	tg = parts[0]; 
	    	bl = parts[1]; 
	    	th = parts[2]; 
	    	tgl = tg+" "+xhelp.AngkaBulan(bl)+" "+th;
	    	kepala(document, t[1], t[4], j[0], tgl, j[3], j[4], j[5]);
	        
	    	//BADAN 
	        badan(document,dbname, ver,idj);
	        
	        //KAKI
	        kaki(document,j[12]);
	        //PERHATIAN
	        perhatian(document);
	        
	      //close document 
	        document.close();
	        writer.close();
	        
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}		
	}
}

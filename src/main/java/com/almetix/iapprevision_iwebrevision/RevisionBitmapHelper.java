/*
 * Draws and encodes the pictures of a revision. drawTextBitmap paints a line of text with a footer
 * beneath it. createRevisionBitmap passes each revision's cut and scaled signature to a per-field
 * PNG file and reads that file back. The string helpers build and merge content bounds written as
 * "left,right,top,bottom,". A single lazily created instance is shared, so footer settings made by
 * configure or setTimeTextInfo apply to every later drawing.
 */
package com.almetix.iapprevision_iwebrevision;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.os.Environment;
import android.util.Log;

import com.almetix.iapprevision.RevisionEntity;
import com.almetix.iapprevision.iAppRevisionUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

class RevisionBitmapHelper  {
	/**
	 * Footer and layout settings read by drawTextBitmap; configure replaces all six together.
	 */
	private int footerTextSize = 20;
	private int footerColor = Color.BLACK;
	private Align footerAlign = Align.CENTER;

	private int minWidth=250;
	private int bottomPadding=15;
	private int topPadding=10;
	private static RevisionBitmapHelper instance;
	int unusedCounter = 0;
	private RevisionBitmapHelper() {
	}
	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static RevisionBitmapHelper getInstance(){
		if(instance == null){
			return instance = new RevisionBitmapHelper();
		}
		return instance;
	}
	/**
	 * The canvas is at least minWidth wide and topPadding plus bottomPadding taller than height.
	 * The text's baseline sits at height, and the footer's at height + topPadding +
	 * bottomPadding/2. With height 40 and the default paddings 10 and 15, the bitmap is 65 pixels
	 * tall and the footer baseline is at 57.
	 */
	public Bitmap drawTextBitmap(String text, int width, int height, int color,
			int textSize, Align align,String footerText,boolean isSignNull) {
		if(width<=minWidth){
			width=minWidth;
		}

		Bitmap canvasBitmap = Bitmap.createBitmap(width, height+topPadding+bottomPadding,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(canvasBitmap);
		if(isSignNull){
			canvas.drawColor(Color.WHITE);
		}else{
			canvas.drawColor(Color.TRANSPARENT);
		}
		Paint paintText = new Paint();
		paintText.setAntiAlias(true);
		paintText.setColor(color);
		paintText.setTextSize(textSize);
		paintText.setTextAlign(align);
		// The x position matches the paint's alignment (the left edge, the middle or the right
		// edge of the canvas), so the text is anchored there.
		if (align == Align.LEFT) {
			canvas.drawText(text, 0, height, paintText);
		} else if (align == Align.CENTER) {
			int x = width ;
			canvas.drawText(text, x/2, height, paintText);
		} else if (align == Align.RIGHT) {
			int x = width;
			canvas.drawText(text, x, height, paintText);
		}
		
		
		Paint footerPaint = new Paint();
		footerPaint.setAntiAlias(true);
		footerPaint.setColor(footerColor);
		footerPaint.setTextSize(footerTextSize);
		footerPaint.setTextAlign(footerAlign);
		if (footerAlign == Align.LEFT) {
			canvas.drawText(footerText, 0, height+topPadding+bottomPadding/2, footerPaint);
		} else if (footerAlign == Align.CENTER) {
			int x = width ;
			canvas.drawText(footerText, x/2, height+topPadding+bottomPadding/2, footerPaint);
		} else if (footerAlign == Align.RIGHT) {
			int x = width;
			canvas.drawText(footerText, x, height+topPadding+bottomPadding/2, footerPaint);
		}
		return canvasBitmap;
	}

	public Bitmap createRevisionBitmap(String fieldName,List<RevisionEntity> revisionDataList) {
		// There is one file per field name on external storage. It is deleted first so that
		// nothing left from an earlier call is read back below.
		String folder = Environment.getExternalStorageDirectory() + "/revision_"+fieldName+".png";
		Bitmap all_user_bitmap=null;
		if((revisionDataList!=null)&&(revisionDataList.size()>0)){
			File file=new File(folder);		
			if(file.exists()){
				file.delete();
			}			
			for(RevisionEntity revision : revisionDataList) {			  
				Log.d("tbz", "revision bitmap = "+revision.getSign_bitmap().getHeight());
				all_user_bitmap=iAppRevisionUtil.cutImage(revision.getSign_bitmap(),true);
				Log.d("tbz", "all_user_bitmap = "+all_user_bitmap.getHeight());
				// Signatures taller than 100 pixels are scaled down to exactly that height; a
				// 250-pixel cut gives scale 0.4.
				if(all_user_bitmap.getHeight()>100){
					float scale=(float)100/all_user_bitmap.getHeight();
					all_user_bitmap=iAppRevisionUtil.scaleBitmap(all_user_bitmap, scale);
				}
				Log.d("tbz", "all_user_bitmap11 = "+all_user_bitmap.getHeight());
				if(all_user_bitmap!=null){
					iAppRevisionUtil.overlapBitmapToFile(folder, all_user_bitmap);
				}
			}
			// If the file exists, the picture is read back from it; otherwise the last processed
			// signature is returned. A null or empty list returns null.
			if(file.exists()){
				 all_user_bitmap=iAppRevisionUtil.getBitmapFromFile(file);
			}
		}

		return all_user_bitmap;

	}
	
	/**
	 * PNG bytes are encoded with the default alphabet through encodeLatin1, unlike encodeBitmap,
	 * which uses RevisionRequestTask.IMAGE_ALPHABET.
	 */
	protected String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(CompressFormat.PNG, 100, stream);
		byte[] result=stream.toByteArray();
		return result !=null ? Base64Codec.encodeLatin1(result):"";
	}
	
    // Keeps the smaller of the first and third values and the larger of the second and fourth.
    protected  String mergeBounds(String src , String add ){
    	String delim = ",";	
    	String case1[] =  src.split(delim);
    	String case2[] =  add.split(delim);
    	String case3 = "";
    	try {
    		for(int i= 0;i<=3;i++){ 
    			if(i==0||i==2){
    				String c_str="";
    				if(Integer.parseInt(case1[i])>Integer.parseInt(case2[i])){
    					c_str=case2[i];
    				}else{
    					c_str=case1[i];
    				}
    				case3 = case3 + c_str + delim; 
    			}else{
    				String c_str="";
    				if(Integer.parseInt(case1[i])<Integer.parseInt(case2[i])){
    					c_str=case2[i];
    				}else{
    					c_str=case1[i];
    				}
    				case3 = case3 + c_str + delim; 
    			}
    		}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		return case3;
    }
    /**
     * Splits list on delim, a regular expression, and joins each run of groupCount items with a
     * comma after every item. Items left after the last full group are dropped, so nine items with
     * groupCount 4 give two groups. groupCount must be above zero.
     */
    protected List<String> splitIntoGroups(String list ,int groupCount,String delim){
    	List<String> all_user_list=new ArrayList<String>();		
		String[] a_record_list=list.split(delim);
		int i = 0;
		for(i=0; i<a_record_list.length/groupCount; i++){
			String record0="";
			for(int j=0; j<groupCount;j++){
				record0=record0+a_record_list[(i*groupCount+j)]+",";
			}
			all_user_list.add(record0);
		}
		return all_user_list;
    }
	
	/**
	 * Changes the shared instance, so it affects every caller's later drawTextBitmap.
	 */
	public void configure(int minWidth, int bottomPadding, int topPadding,int footerTextSize,int footerColor, Align footerAlign) {
		this.minWidth=minWidth;
		this.bottomPadding=bottomPadding;
		this.topPadding=topPadding;
		this.footerTextSize=footerTextSize;
		this.footerColor=footerColor;
		this.footerAlign=footerAlign;
	}
	
	// Each edge is the last fully transparent column or row reached when walking in from that side.
	protected String getContentBounds(Bitmap bitmap){
		int mSignatureHeight = bitmap.getHeight();
        int mSignatureWidth = bitmap.getWidth();
      int top = 0, left = 0, right = mSignatureWidth - 1, bottom = mSignatureHeight - 1;
      if(mSignatureWidth > 0 && mSignatureHeight > 0){
          for(int i = 0;i < mSignatureWidth; i++){
              boolean empty = true;
              for(int j = 0;j < mSignatureHeight; j++){
                  if(bitmap.getPixel(i, j) != 0){
                      empty = false;
                      break;
                  }
              }
              if(!empty){
                  break;
              }
              left = i;
          }
          for(int i = 0;i < mSignatureHeight; i++){
              boolean empty = true;
              for(int j = 0;j < mSignatureWidth; j++){
                  if(bitmap.getPixel(j, i) != 0){
                      empty = false;
                      break;
                  }
              }
              if(!empty){
                  break;
              }
              top = i;
          }
          for(int i = mSignatureWidth - 1;i >= 0; i--){
              boolean empty = true;
              for(int j = 0;j < mSignatureHeight; j++){
                  if(bitmap.getPixel(i, j) != 0){
                      empty = false;
                      break;
                  }
              }
              if(!empty){
                  break;
              }
              right = i;
          }
          for(int i = mSignatureHeight - 1;i >= 0; i--){
              boolean empty = true;
              for(int j = 0;j < mSignatureWidth; j++){
                  if(bitmap.getPixel(j, i) != 0){
                      empty = false;
                      break;
                  }
              }
              if(!empty){
                  break;
              }
              bottom = i;
          }
      }
      return left+","+right+","+top+","+bottom+",";
	}
  
	/**
	 * Joins two content bounds ("left,right,top,bottom,") into the bounds of both; an empty one
	 * gives the other.
	 */
	public String mergePosition(String oldPosition, String currentPosition) {
		if (oldPosition == null || oldPosition.trim().length() == 0) {
			return currentPosition;
		}
		if (currentPosition == null || currentPosition.trim().length() == 0) {
			return oldPosition;
		}
		String[] a = oldPosition.split(",");
		String[] b = currentPosition.split(",");
		if (a.length < 4 || b.length < 4) {
			return currentPosition;
		}
		int left = Math.min(Integer.parseInt(a[0].trim()), Integer.parseInt(b[0].trim()));
		int right = Math.max(Integer.parseInt(a[1].trim()), Integer.parseInt(b[1].trim()));
		int top = Math.min(Integer.parseInt(a[2].trim()), Integer.parseInt(b[2].trim()));
		int bottom = Math.max(Integer.parseInt(a[3].trim()), Integer.parseInt(b[3].trim()));
		return left + "," + right + "," + top + "," + bottom + ",";
	}

	/** The picture as PNG bytes in the server's Base64 form. */
	public String encodeBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return Base64Codec.encodeWithAlphabet(bytes.toByteArray(), "ISO8859-1", RevisionRequestTask.IMAGE_ALPHABET);
	}

	/**
	 * Sets the signer-and-time footer: its minimum width, the space below it, its colour, its
	 * text size and its alignment (the time scale is kept by the footer drawing as the top space).
	 */
	public void setTimeTextInfo(int textWidth, int textLineHeight, int textColor, int textSize, int timeScale, Align align) {
		// configure takes minWidth, bottomPadding, topPadding, text size, colour and alignment in
		// that order, so the arguments are reordered here. textSize and textColor are both int, so
		// swapping them would still compile.
		configure(textWidth, textLineHeight, timeScale, textSize, textColor, align);
	}
}

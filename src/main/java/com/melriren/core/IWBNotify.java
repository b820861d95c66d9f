/*
 * Declares inbound whiteboard callbacks for opening and closing the board and for object, page,
 * pointer, scroll and zoom changes; most object events name a page ID and an object ID.
 */
package com.melriren.core;

public interface IWBNotify {

    public void OnOpenMeetingWB(Object vs);

    public void OnCloseMeetingWB();

    public void DataInAddObject(int nPageID, Object inData);

    public void DataInDeleteObject(int nPageID, int nObjectID, int m_eObjType);

    public void DataInResizeObject(int nPageID, int nObjectID, Object inObjSize);

    public void DataInImgObjRotate(int nPageID, int nObjectID, double angle);

    public void DataInImgObjZoom(Object zoom, Object image);

    public void DataInMoveObject(int nPageID, int nObjectID, int X, int Y);

    public void DataInResizePenObject(int nPageID, int nObjectID, float width);

    public void DataInLineWidthChanged(int nPageID, int nObjectID, int inLineWidth);

    public void DataInColorChanged(int nPageID, int nObjectID, int inColor);

    public void DataInFontChanged(int nPageID, int nObjectID, Object inFont);

    /**
     * The new text is passed as a single char, not a string.
     */
    public void DataInTextChanged(int nPageID, int nObjectID, char inText);

    public void DataInDeleteAll(int nPageID, int nType);

    public void DataInLoadFile(char nType);

    public void DataInLocked(char nType);

    public void DataInPageCmd(char nCMD, int nPageID);

    public void DataInPointerCmd(char nCMD, int nX, int nY);

    /**
     * Scroll direction is a boolean here, while ConferenceMgr.MTWB_SendScroll sends it as an int.
     */
    public void DataInScroll(boolean nHorV, int nValue);

    public void DataInZoomWndMove(Object Zoom, int nType);

    public void DataSetInBackColor(int nType);
}

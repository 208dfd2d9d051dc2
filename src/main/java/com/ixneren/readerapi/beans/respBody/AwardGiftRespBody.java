/*
 * Reply to a gift claim with a message, gift type, next gift time, popup text and link, plus a
 * list of books.
 */
package com.ixneren.readerapi.beans.respBody;

import java.io.Serializable;
import java.util.List;

public class AwardGiftRespBody implements Serializable {

    public String msg;
    public String giftType;
    public String nextGiftTime;
    public String popTitle;
    public String popButtonDesc;
    public String popUrl;
    public String vipEndDesc;


    public List<PopMallBean> popMall;


    /**
     * One book in the popMall list, given by image, id and name, each a string.
     */
    public static class PopMallBean implements Serializable {

        public String bookImg;
        public String bookId;
        public String bookName;

    }
}

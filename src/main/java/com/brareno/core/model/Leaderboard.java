package com.brareno.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.Iterator;
import java.util.List;

/**
 * 리더보드 정보
 */
public class Leaderboard {

    private String name;
    private List<ScoreBoardEvent> events;
    private List<FamilyBoard> families;

    /** 기본 보드 여부. (단, n개의 보드가 오더라도 기본 보드를 정의하지 않았다면 가장 위에 나오는 보드가 기본 보드 이다.) */
    @SerializedName("default")
    private boolean isDefault;
    /** 게임중 리더보드 캡쳐 이미지 주소 */
    private String imgUrl;
    private long boardSrl;
    /**
     * Defaults to N when the payload has no value for it.
     */
    private YN useGeoYn = YN.N;
    
    @Override
    public String toString() {
        return "Leaderboard [name=" + name + ", isDefault=" + isDefault + ", imgUrl="
                + imgUrl + ", boardSrl=" + boardSrl + ", events=" + events
                + ", useGeoYn=" + useGeoYn + ", families=" + families + "]";
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the isDefault
     */
    public boolean isDefault() {
        return isDefault;
    }

    /**
     * @return the imgUrl
     */
    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * @return the boardSrl
     */
    public long getBoardSrl() {
        return boardSrl;
    }

    /**
     * Returns the first event whose name is non-null and non-empty, in list order. Returns null
     * when events is null or no event has a name.
     */
    public ScoreBoardEvent getActiveEvent() {
        if(events != null)
        {
            Iterator<ScoreBoardEvent> iterator = events.iterator();
            while (iterator.hasNext())
            {
                ScoreBoardEvent event = iterator.next();
                if(event.getEventName() != null && event.getEventName().length() > 0) {
                    return event;
                }
            }
        }
        return null;
    }

    /**
     * @return the events
     */
    public List<ScoreBoardEvent> getEvents() {
        return events;
    }

    /**
     * @return the useGeoYn
     */
    public YN getUseGeoYn() {
        return useGeoYn;
    }

    /**
     * @return the families
     */
    public List<FamilyBoard> getFamilies() {
        return families;
    }



    /**
     * Sibling board reference: only a name and a board serial.
     */
    public static class FamilyBoard {
        private String boardName;
        private long boardSrl;

        public String getBoardName() {
            return boardName;
        }

        public long getBoardSrl() {
            return boardSrl;
        }
    }
}

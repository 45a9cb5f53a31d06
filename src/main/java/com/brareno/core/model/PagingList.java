package com.brareno.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 페이징 된 데이터
 * 
 */
public class PagingList<T> {
	
	private List<T> list = null;
	private long start = 0;
	private long next = 0;
    private long total = 0;
    /**
     * Read from the JSON key "more".
     */
    @SerializedName("more")
    private boolean hasMore = false;

	public List<T> getList() {
		return list;
	}

	public long getNext() {
		return next;
	}

	public long getStart() {
		return start;
	}

	public long getTotal() {
		return total;
	}
	
	public boolean isHasMore() {
	    return hasMore;
	}
	
	/**
	 * 다음 페이지를 호출 하기 위해 사용할 수 있는 페이지 파라메터를 생성한다.
	 * @return null인 경우 endOfPage 가 된다.
	 */
	public PagingParam nextPageParam() {
	    // The page size is next - start. For example, start 0 and next 20 give PagingParam(20,
	    // 20). Returns null when hasMore is false, whatever next holds.
	    return hasMore ? new PagingParam(next, next-start) : null;
	}
	
	

	@Override
    public String toString() {
        return "PagingList [list=" + list + ", start=" + start
                + ", next=" + next + ", total=" + total
                + ", hasMore=" + hasMore + "]";
    }



}

/*
 * Carries the amount-entry settings and the entered amount for one input step, with BaseBean
 * supplying the step result and the wait object. The constructor and the field initializers set
 * every default. The setters overwrite these values without any range or null check, so the
 * minimum and maximum are only values passed on to whoever reads them.
 */
package com.newland.pos.sdk.bean;

/**
 * 功能：输入金额相关传递信息实体类
 */
public class AmountBean extends BaseBean {
    private static final long serialVersionUID = -1047199901630937257L;

    /**
     * Starts at 0 from the constructor. Because it is a Long, setAmount(null) makes getAmount
     * return null.
     */
    private Long amount; // 交易金额

	private Long minAmount = 1L;	//交易最小金额
	/**
	 * The upper bound is ten nines, 9999999999, which is larger than Integer.MAX_VALUE and so
	 * needs a long.
	 */
	private Long maxAmount = 9999999999L;	//交易最大金额

    private Integer format = 2; // 金额的格式
    private Boolean isConfirmAmount; // false：不需要再确认金额；true：需要再次确认金额
    private String currency;
    private Integer timeOut; // 输入金额界面超时时间
    private String title;
    private String content;
    private Boolean isCheckRefundAmount; // 是否检查撤销/退货金额超限

    public AmountBean() {
        this.amount = 0L;
        this.currency = "156";
        this.timeOut = 60;
        this.isConfirmAmount = false;
        this.isCheckRefundAmount = false;
    }

    public Long getAmount() {
        return amount;
    }

    public String getContent() {
        return content;
    }

    public String getCurrency() {
        return currency;
    }

    public Integer getFormat() {
        return format;
    }

	public Long getMaxAmount() {
		return maxAmount;
	}

	public Long getMinAmount() {
		return minAmount;
	}

    public Integer getTimeOut() {
        return timeOut;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the boxed flag as it was set. After setCheckRefundAmount(null) it returns null, and
     * unboxing that in a condition throws NullPointerException.
     */
    public Boolean isCheckRefundAmount() {
        return isCheckRefundAmount;
    }

    public Boolean isConfirmAmount() {
        return isConfirmAmount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public void setCheckRefundAmount(Boolean isCheckRefundAmount) {
        this.isCheckRefundAmount = isCheckRefundAmount;
    }

    public void setConfirmAmount(Boolean isConfirmAmount) {
        this.isConfirmAmount = isConfirmAmount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setFormat(Integer format) {
        this.format = format;
    }

	public void setMaxAmount(Long maxAmount) {
		this.maxAmount = maxAmount;
	}

	public void setMinAmount(Long minAmount) {
		this.minAmount = minAmount;
	}

    public void setTimeOut(Integer timeOut) {
        this.timeOut = timeOut;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

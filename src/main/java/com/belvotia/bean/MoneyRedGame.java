package com.belvotia.bean;

/**
 * Pairs a day with a money value, both kept as strings.
 */
public class MoneyRedGame {
    private String day;
    private String money;

    //将网络返回的数据进行封装,返回一个实体类
    public MoneyRedGame() {
        // Leaves both fields null until the setters fill them.
        super();
    }


    /**
     * Sets both fields at once, with no checks on either value.
     */
    public MoneyRedGame(String day, String money) {
        super();
        this.day = day;
        this.money = money;
    }

    //get和set
    public String getDay() {
        return day;
    }

    public String getMoney() {
        return money;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setMoney(String money) {
        this.money = money;
    }


}

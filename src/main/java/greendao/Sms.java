/*
 * Holds one SMS row: a nullable id that is the primary key, plus a name and a number, mapped by
 * SmsDao.
 */
package greendao;

/**
 * Entity mapped to table "SMS".
 */
public class Sms {

    /**
     * Null until SmsDao.updateKeyAfterInsert stores the id the database assigned.
     */
    private Long id;
    private String name;
    private String number;

    public Sms() {
    }

    public Sms(Long id) {
        this.id = id;
    }

    public Sms(Long id, String name, String number) {
        this.id = id;
        this.name = name;
        this.number = number;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

}

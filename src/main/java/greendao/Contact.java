/*
 * Holds one CONTACT row: a nullable id that is the primary key, plus a name and a number, all read
 * and written by ContactDao.
 */
package greendao;

/**
 * Entity mapped to table "CONTACT".
 */
public class Contact {

    /**
     * Stays null until ContactDao.updateKeyAfterInsert stores the row id from an insert.
     */
    private Long id;
    private String name;
    private String number;

    public Contact() {
    }

    public Contact(Long id) {
        this.id = id;
    }

    public Contact(Long id, String name, String number) {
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

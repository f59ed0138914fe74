/*
 * Holds a contact person's names, phone, email and ManagerRole; equality and hashing go by id
 * alone.
 */
package app.lansatro;

import app.database.table.ManagerRole;

public final class Person {

    private final int id;
    private final String firstName;
    private final String lastName;
    public final String phone;
    public final String email;
    private final ManagerRole role;


    public Person(int id, String firstName, String lastName, String phone, String email, ManagerRole role) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.email = email;
        this.role = role;
    }


    public String fullName() {
        // Joins the two names with one space, so an empty first name leaves a leading space.
        return firstName + " " + lastName;
    }

    boolean hasPhone() {
        // Only the empty string counts as no phone; a value made only of spaces still counts as
        // present.
        return !phone.isEmpty();
    }

    boolean hasEmail() {
        return !email.isEmpty();
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj instanceof Person && id == ((Person)obj).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

}

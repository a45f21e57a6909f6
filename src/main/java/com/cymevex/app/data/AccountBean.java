package com.cymevex.app.data;

/** A family member's account as the add-family screen keeps it; the screen holds it and reads no field of it. */
public class AccountBean {
}

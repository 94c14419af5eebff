/*
 * Declares an empty ticket type with no fields or methods.
 */
package by.solledex.core.desk_reporting;

public class SupportTicket {
}

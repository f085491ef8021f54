/*
 * Ticket status for refunds: CNF when every passenger is confirmed, otherwise OTHER.
 */
package com.jalrono.train.ixitrain.refund.model;

public enum TicketStatusEnum {
    CNF, OTHER
}

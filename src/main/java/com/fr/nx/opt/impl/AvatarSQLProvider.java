package com.fr.nx.opt.impl;

import com.fr.nx.opt.exception.HorseRaceException;

import java.io.Serializable;

/**
 * Pairs an original SQL with its tuned form and exposes the cost of each. efficient() turns the
 * two costs into a promotion figure.
 */
public interface AvatarSQLProvider extends Serializable {

    /**
     * get the original SQL.
     *
     * @return Original SQL
     */
    String origSQL();

    /**
     * get the tuned SQL string.
     *
     * @return Tuned SQL
     */
    String avatarSQL();

    /**
     * Obtain the SQL cost of the original SQL
     *
     * @return original sql cost
     * @throws Exception the sql cost failure
     */
    long formerCost() throws Exception;

    /**
     * Obtain the SQL cost of the tuned SQL
     *
     * @return tuned sql cost
     * @throws Exception the sql cost failure
     */
    long presentCost() throws Exception;

    /**
     * @return promotion of the present cost over the former cost.
     * @throws HorseRaceException when unable to compare, typed by the cause.
     */
    float efficient() throws HorseRaceException;
}

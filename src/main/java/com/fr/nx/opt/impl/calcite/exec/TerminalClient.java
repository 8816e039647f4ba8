/*
 * An interactive console program that asks for a database type, JDBC connection details and a SQL
 * query, builds a Calcite object in CBO mode, and prints its optimized SQL and, on request, both
 * costs. Control moves through the Stage enum: each stage runs doCall, then nextStep picks the
 * next stage, and exec recurses into it until a null next stage ends the JVM. The stages share one
 * StagContext, which holds an Info (type, connection, SQL) and a stop flag. Every prompt reads
 * through the readInput overloads from one shared reader over standard input.
 */
package com.fr.nx.opt.impl.calcite.exec;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.ConnectionConfig;
import com.fr.nx.opt.bridge.QueryInfo;
import com.fr.nx.opt.impl.calcite.base.CostEntity;
import com.fr.nx.opt.impl.calcite.base.DataBaseType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.Function;

public class TerminalClient {
    public static void main(String[] args) throws Exception {
        // The context starts empty, and Begin is the stage that puts an Info into it.
        Stage.Begin.exec(new StagContext<>());
    }

    enum Stage {
        Begin {
            @Override
            public void doCall(StagContext<Info> context) throws Exception {
                System.out.println("->Choose database type:");
                // The printed ordinals are the indices that selectDbType accepts, so "[0]" names
                // the first constant.
                Arrays.stream(DataBaseType.values()).forEach(type -> System.out.println("[" + type.ordinal() + "]" + type.name()));
                // Info must exist before SelectDBType runs, because that stage and the later ones
                // write into context.getT().
                context.setT(new Info());
            }

            @Override
            public Stage nextStep(StagContext<Info> context) throws Exception {
                return SelectDBType;
            }
        }, SelectDBType {
            @Override
            public void doCall(StagContext<Info> context) throws Exception {
                selectDbType(context);
            }

            @Override
            public Stage nextStep(StagContext<Info> context) throws Exception {
                return SetDBConfig;
            }
        }, SetDBConfig {
            @Override
            public void doCall(StagContext<Info> context) throws Exception {
                setDbConfig(context);
            }

            @Override
            public Stage nextStep(StagContext<Info> context) throws Exception {
                return SetQuery;
            }
        }, SetQuery {
            @Override
            public void doCall(StagContext<Info> context) throws Exception {
                readQuery(context);
            }

            @Override
            public Stage nextStep(StagContext<Info> context) throws Exception {
                // "exit" or "quit" at the SQL prompt ends the client here.
                return context.isStop() ? null : Optimize;
            }
        }, Optimize {
            @Override
            public void doCall(StagContext<Info> context) throws Exception {
                optimize(context);
            }

            @Override
            public Stage nextStep(StagContext<Info> context) throws Exception {
                return End;
            }
        }, End {
            @Override
            public void doCall(StagContext<Info> context) throws Exception {
                // Only Q, in any case, quits. An empty line returns the default false, so pressing
                // ENTER alone continues to another query.
                boolean quit = readInput("Quit or continue?(Q for quit else continue):", s -> s.equalsIgnoreCase("Q"), false, true, false);
                if (quit) {
                    context.setStop(true);
                }
            }

            @Override
            public Stage nextStep(StagContext<Info> context) throws Exception {
                if (!context.isStop()) {
                    return SetQuery;
                } else {
                    return null;
                }
            }
        };

        /**
         * The next stage is run by a nested call rather than a loop, so every stage of a session
         * stays on the call stack until System.exit(0) ends the JVM. That exit happens when
         * nextStep returns null.
         */
        public void exec(StagContext<Info> context) throws Exception {
            doCall(context);
            Stage next = nextStep(context);
            if (next != null) {
                next.exec(context);
            } else {
                System.exit(0);
            }
        }

        public abstract void doCall(StagContext<Info> context) throws Exception;

        public abstract Stage nextStep(StagContext<Info> context) throws Exception;
    }

    private static void selectDbType(StagContext<Info> context) throws Exception {
        // Indices match the ordinals printed by Begin. Empty input, a number out of range or other
        // text gives null (no default), which triggers a re-prompt.
        DataBaseType dbType = readInput("->Select your database type(eg. 0, 1, 2, ...):", s -> {
            // Negative numbers pass the bounds check below but make the array access throw. That
            // RuntimeException, like NumberFormatException, is caught by the inner readInput and
            // becomes null.
            int c = Integer.parseInt(s);
            if (c >= DataBaseType.values().length) {
                throw new IndexOutOfBoundsException();
            } else {
                return DataBaseType.values()[c];
            }
        }, null, false, true);
        context.getT().setDbType(dbType);
    }

    private static void setDbConfig(StagContext<Info> context) throws Exception {
        // The URL is required and is asked for again until given. Username and password may be
        // left empty and then become null, because they have no default and null is allowed.
        String url = readInput("->Input database jdbc URL(eg. jdbc:xxx://):", s -> s, null, false, true);
        String username = readInput("->Input database username:", s -> s, null, true, false);
        String password = readInput("->Input database password:", s -> s, null, true, false);
        JDBCDatabaseConnection db = new JDBCDatabaseConnection("", url, username, password);
        context.getT().setDb(db);
    }

    private static void readQuery(StagContext<Info> context) throws Exception {
        // Lines are joined with newlines until an empty line, then trimmed. An empty first line
        // gives the null default, which triggers a re-prompt, so a query is never null here.
        String query = readInput("->Input sql to optimize, double press ENTER to complete.", true, s -> s, null, true, true);
        if (query.equalsIgnoreCase("exit") || query.equalsIgnoreCase("quit")) {
            context.setStop(true);
        } else {
            context.getT().setSql(query);
        }
    }

    private static void optimize(StagContext<Info> context) throws Exception {
        try {
            QueryInfo query = new QueryInfo(context.getT().getDb(), context.getT().getSql());
            // The entered connection is registered under its name, where the optimiser and the cost race look it up.
            ConnectionConfig.getInstance().addConnection(query.getConnName(), context.getT().getDb());
            String[] defaultPaths = query.getDefaultPaths();
            // The catalogs reported by QueryInfo become the namespaces handed to the builder.
            HashSet namespaces = new HashSet<>(query.getCatalogs());
            Calcite calcite = Calcite.newBuilder().setDbType(context.getT().getDbType()).setConnName(query.getConnName()).setDefaultPaths(defaultPaths).setNamespaces(namespaces).setMode(Calcite.Route.CBO).setQuery(context.getT().getSql()).build();
            System.out.println("->Optimized sql is:");
            System.out.println(calcite.get().getOptSql());
            // Only "Y", in any case, asks for costs. An empty answer falls back to "N", and any
            // other text also counts as no.
            boolean compareCost = readInput("->Compare cost?(Y for YES else for NO)", false, s -> s, "N", false, false).equalsIgnoreCase("Y");
            if (compareCost) {
                CostEntity cost = calcite.get();
                System.out.println("    Original sql cost:" + cost.formerCost());
                System.out.println("    Optimized sql cost:" + cost.presentCost());
            }
        } catch (Exception e) {
            System.out.println("Optimize sql error, see log:\n" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * One buffered reader serves every prompt. A second reader on System.in could take lines
     * already buffered here.
     */
    private static final BufferedReader IN = new BufferedReader(new InputStreamReader(System.in));

    /**
     * Single-line form, which forwards with multiLines set to false.
     */
    private static <T> T readInput(String tip, Function<String, T> filter, T defaultVar, boolean ifAllowsNull, boolean ifRetry) throws Exception {
        return readInput(tip, false, filter, defaultVar, ifAllowsNull, ifRetry);
    }

    /**
     * Null from the inner read causes a re-prompt when ifRetry is set. Otherwise a non-null
     * default is returned, or null if ifAllowsNull, else it throws. Input that the filter
     * rejects with an exception counts as null.
     */
    private static <T> T readInput(String tip, boolean multiLines, Function<String, T> filter, T defaultVar, boolean ifAllowsNull, boolean ifRetry) throws Exception {
        T t;
        System.out.println(tip);
        if ((t = readInput(multiLines, filter, defaultVar)) == null) {
            if (ifRetry) {
                System.out.println("Illegal input, please input again:");
                // Retrying prints the tip again and recurses once for each rejected attempt.
                return readInput(tip, multiLines, filter, defaultVar, ifAllowsNull, true);
            } else {
                if (defaultVar == null) {
                    if (ifAllowsNull) {
                        return defaultVar;
                    } else {
                        System.out.println("Null value is not permitted, exit.");
                        // The message-less exception leaves through exec and main, ending the
                        // program.
                        throw new Exception();
                    }
                } else {
                    return defaultVar;
                }
            }
        } else {
            System.out.println("Your input is: " + t);
            return t;
        }
    }

    // In multi-line mode, lines are collected until an empty line is entered
    private static <T> T readInput(boolean mutiLines, Function<String, T> filter, T defaultVal) throws Exception {
        StringBuilder sb = new StringBuilder();
        String line;
        // readLine returns null at end of input, which ends the loop with whatever has been
        // collected so far.
        while ((line = IN.readLine()) != null) {
            try {
                if (mutiLines) {
                    if (line.equals("")) {
                        break;
                    } else {
                        sb.append(line).append("\n");
                    }
                } else {
                    // In single-line mode the first line is always taken, even if it is empty, and
                    // then it goes to the default check below.
                    sb.append(line);
                    break;
                }
            } catch (Exception e) {
                return null;
            }
        }
        // Trimming makes " 2 " parse as 2 and turns a whitespace-only line into the empty case.
        String str = sb.toString().trim();
        if (str.length() > 0) {
            try {
                // Only RuntimeException from the filter becomes null. A checked exception cannot
                // arise from Function.apply.
                return filter.apply(str);
            } catch (RuntimeException e) {
                return null;
            }
        } else {
            // Empty input gives the caller's default, which may be null and thus trigger the retry
            // or null rules of the outer overload.
            return defaultVal;
        }
    }

    /**
     * A mutable holder passed by reference through every stage, so the stages communicate only by
     * way of it.
     */
    private static class StagContext<T> {
        private T t;
        /**
         * Set by readQuery on exit or quit, or by End on Q. SetQuery and End read it in nextStep
         * to decide whether to stop.
         */
        private boolean stop;

        public T getT() {
            return t;
        }

        public void setT(T t) {
            this.t = t;
        }

        public boolean isStop() {
            return stop;
        }

        public void setStop(boolean stop) {
            this.stop = stop;
        }
    }

    /**
     * Fields are filled in stage order: dbType in SelectDBType, db in SetDBConfig, and sql on each
     * pass through SetQuery. A later query overwrites sql but keeps the same connection and type.
     */
    static class Info {
        DataBaseType dbType;
        JDBCDatabaseConnection db;
        String sql;

        public DataBaseType getDbType() {
            return dbType;
        }

        public JDBCDatabaseConnection getDb() {
            return db;
        }

        public String getSql() {
            return sql;
        }

        public void setDbType(DataBaseType dbType) {
            this.dbType = dbType;
        }

        public void setDb(JDBCDatabaseConnection db) {
            this.db = db;
        }

        public void setSql(String sql) {
            this.sql = sql;
        }
    }
}
